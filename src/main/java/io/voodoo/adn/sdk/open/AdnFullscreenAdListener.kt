package io.voodoo.adn.sdk.open

/**
 * Every callback runs on the main thread.
 */
interface AdnFullscreenAdListener {
    fun onAdLoaded()

    fun onAdLoadFailed(error: AdnAdError)

    fun onAdShown()

    fun onAdShowFailed(error: AdnAdError)

    fun onAdImpression()

    fun onAdClicked()

    /**
     * The ad played to its end; on a rewarded placement this is when the reward is earned.
     */
    fun onAdCompleted()

    fun onAdClosed()
}
