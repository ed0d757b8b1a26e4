package io.voodoo.adn.xenoss.internal.ui

/**
 * The parent corner a view is anchored to.
 */
internal enum class ViewAlignment {
    TOP_START,
    TOP_END,
    BOTTOM_START,
    BOTTOM_END,
}
