package io.voodoo.adn.xenoss.internal.staticad

/**
 * What the static ad screen reports of a shown ad.
 */
internal enum class StaticAdEvent {
    Impression,
    Error,
    Dismiss,
    ClickThrough,
}
