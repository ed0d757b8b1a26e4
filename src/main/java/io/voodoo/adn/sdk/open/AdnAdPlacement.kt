package io.voodoo.adn.sdk.open

/**
 * The full-screen placements an ad or a bid token is asked for. [value] is the name sent to the
 * server.
 */
enum class AdnAdPlacement(val value: String) {
    INTERSTITIAL("interstitial"),
    REWARDED("rewarded"),
}
