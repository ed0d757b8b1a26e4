package io.voodoo.adn.xenoss.internal.ui

/**
 * The part of an ad an event comes from; [value] is sent with the event.
 */
enum class AssetType(val value: String) {
    MAIN("main"),
    COMPANION("companion"),
    MRAID("mraid"),
    STATIC("static"),
}
