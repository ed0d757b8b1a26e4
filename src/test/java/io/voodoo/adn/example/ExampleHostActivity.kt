/*
 * A minimal host that drives one full-screen ad from start to end. onCreate starts SDK
 * initialization and a bid-token request, makes an ad instance with this activity as its listener,
 * and loads the payload from the intent. The ad is shown from onAdLoaded, and the instance stays
 * in the ad field for that call. finishedWithAd turns true on a load failure, a show failure or a
 * close. A test polls this flag to know the ad is over.
 */
package io.voodoo.adn.example

import android.app.Activity
import android.os.Bundle
import io.voodoo.adn.sdk.open.AdnAdError
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.sdk.open.AdnAdRequest
import io.voodoo.adn.sdk.open.AdnFullscreenAd
import io.voodoo.adn.sdk.open.AdnFullscreenAdListener
import io.voodoo.adn.sdk.open.AdnMediationType
import io.voodoo.adn.sdk.open.AdnSdk

/**
 * The host app's part: initialize the SDK, print a bid token, load the full-screen ad of the bid
 * payload given in the intent, show it once loaded, and print each listener callback.
 */
class ExampleHostActivity : Activity(), AdnFullscreenAdListener {
    /**
     * Assigned in onCreate before load is called, so onAdLoaded can use it.
     */
    private lateinit var ad: AdnFullscreenAd

    /**
     * Volatile, so a write made in a listener callback is seen by a thread that polls the flag.
     */
    @Volatile
    var finishedWithAd = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra must name an AdnAdPlacement constant exactly. A missing extra gives
        // INTERSTITIAL, and any other name makes valueOf throw.
        val placement = AdnAdPlacement.valueOf(intent.getStringExtra(PLACEMENT) ?: AdnAdPlacement.INTERSTITIAL.name)
        AdnSdk.initialize(this, AdnMediationType.CUSTOM) { println("initialize: $it") }
        AdnSdk.getBidToken(placement) { println("bid token: $it") }

        // Only REWARDED gets a rewarded instance; every other placement gets an interstitial one.
        ad = if (placement == AdnAdPlacement.REWARDED) AdnSdk.getRewardedAdInstance(this, this)
        else AdnSdk.getInterstitialAdInstance(this, this)
        // The payload extra is passed as it is, so a missing extra sends null.
        ad.load(AdnAdRequest.bidRequest("example", intent.getStringExtra(PAYLOAD)))
    }

    override fun onAdLoaded() {
        println("onAdLoaded")
        // Shows as soon as loading finishes, with no user step in between.
        ad.show()
    }

    override fun onAdLoadFailed(error: AdnAdError) {
        println("onAdLoadFailed: $error")
        // A failed load ends the run, since no show can follow.
        finishedWithAd = true
    }

    /**
     * Shown, impression, click and completion only print, and do not end the run.
     */
    override fun onAdShown() = println("onAdShown")

    override fun onAdShowFailed(error: AdnAdError) {
        println("onAdShowFailed: $error")
        finishedWithAd = true
    }

    override fun onAdImpression() = println("onAdImpression")

    override fun onAdClicked() = println("onAdClicked")

    override fun onAdCompleted() = println("onAdCompleted")

    override fun onAdClosed() {
        println("onAdClosed")
        // Closing is the normal end of a shown ad.
        finishedWithAd = true
    }

    companion object {
        /**
         * Intent extra keys that the test uses to pass the payload and placement.
         */
        const val PAYLOAD = "payload"
        const val PLACEMENT = "placement"
    }
}
