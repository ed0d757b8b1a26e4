package io.voodoo.adn.sdk.open

/**
 * A full-screen ad: load it from a request, then show it once loaded.
 */
interface AdnFullscreenAd {
    fun load(request: AdnAdRequest)

    fun show()
}
