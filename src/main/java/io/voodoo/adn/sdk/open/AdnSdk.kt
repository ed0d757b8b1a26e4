/*
 * Exposes the SDK's public entry points as static methods that Java can call through @JvmStatic,
 * and every method forwards straight to SdkManager. Any state these calls set, such as consent,
 * test mode or verbosity, lives behind SdkManager. Nothing here enforces call order or validates
 * arguments.
 */
package io.voodoo.adn.sdk.open

import android.app.Activity
import android.content.Context
import io.voodoo.adn.sdk.internal.service.manager.SdkManager

/**
 * The private constructor blocks instances, so the class is used only through its companion.
 */
class AdnSdk private constructor(){
    companion object {
        @JvmStatic
        fun initialize(context: Context,
                       mediationType: AdnMediationType, initializationCallback: AdnInitializationCallback){
            SdkManager.initialize(context, mediationType, initializationCallback)
        }

        @JvmStatic
        fun isInitialized() = SdkManager.isInitialized()

        @JvmStatic
        fun setHasUserConsent(hasUserConsent: Boolean) {
            SdkManager.setHasUserConsent(hasUserConsent)
        }

        @JvmStatic
        fun setIsAgeRestrictedUser(isAgeRestrictedUser: Boolean) {
            SdkManager.setIsAgeRestrictedUser(isAgeRestrictedUser)
        }

        @JvmStatic
        fun setTestMode(isTesting: Boolean) {
            SdkManager.setTestMode(isTesting)
        }

        @JvmStatic
        fun getVersion() = SdkManager.sdkVersion()

        @JvmStatic
        fun getBidToken(adPlacement: AdnAdPlacement, callback: AdnBidTokenCallback) {
            SdkManager.getBidToken(adPlacement, callback)
        }

        @JvmStatic
        fun setVerbose(isVerbose: Boolean) {
            SdkManager.setIsVerbose(isVerbose)
        }

        @JvmStatic
        fun getRewardedAdInstance(activity: Activity,
                                  rewardedAdListener: AdnFullscreenAdListener? = null): AdnFullscreenAd {
            return SdkManager.getFullscreenAdInstance(activity, AdnAdPlacement.REWARDED, rewardedAdListener)
        }

        @JvmStatic
        fun getInterstitialAdInstance(activity: Activity,
                                      interstitialAdListener: AdnFullscreenAdListener? = null): AdnFullscreenAd {
            return SdkManager.getFullscreenAdInstance(activity, AdnAdPlacement.INTERSTITIAL, interstitialAdListener)
        }

        /**
         * The expression body returns whatever SdkManager.setBidTokenExtraParams returns, unlike
         * the block-bodied setters, which return Unit.
         */
        @JvmStatic
        fun setBidTokenExtraParams(jsonString: String) =
            SdkManager.setBidTokenExtraParams(jsonString)

        @JvmStatic
        fun logBidTokenExtraParams() = SdkManager.logBidTokenExtraParams()

        @JvmStatic
        fun setAdsEnforcement(adsEnforcement: Boolean) {
            SdkManager.setAdsEnforcement(adsEnforcement)
        }

        /**
         * The listener is handed to SdkManager, which decides when it is notified.
         */
        @JvmStatic
        fun subscribeOnSdkInitialized(listener: OnSdkInitializedListener) {
            SdkManager.subscribeOnSdkInitialized(listener)
        }
    }
}
