package io.voodoo.adn.xenoss.internal

import io.voodoo.adn.xenoss.FullscreenAd

internal interface VastFullscreenAdListener : FullscreenAd.Listener {
    /**
     * The user skipped the video.
     */
    fun onSkip()

    /**
     * The user closed the ad.
     */
    fun onDismiss()
}
