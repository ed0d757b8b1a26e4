package io.voodoo.adn.xenoss.internal.ui

/**
 * How a countdown button shows the time left, and how often (ms) that time is updated.
 */
internal enum class CountdownRenderMode(val timeInterval: Long) {
    PROGRESS_ICON(100L),
    TEXT_ICON(1_000L),
    INVISIBLE_ICON(100L),
}
