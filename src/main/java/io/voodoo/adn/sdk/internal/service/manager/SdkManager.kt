package io.voodoo.adn.sdk.internal.service.manager

import android.app.Activity
import android.content.Context
import io.voodoo.adn.sdk.internal.logger.AdnLogger
import io.voodoo.adn.sdk.internal.service.ad.FullscreenAdImpl
import io.voodoo.adn.sdk.internal.service.controller.BidTokenController
import io.voodoo.adn.sdk.internal.service.injector.localDataInstance
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.sdk.open.AdnBidTokenCallback
import io.voodoo.adn.sdk.open.AdnFullscreenAd
import io.voodoo.adn.sdk.open.AdnFullscreenAdListener
import io.voodoo.adn.sdk.open.AdnInitializationCallback
import io.voodoo.adn.sdk.open.AdnMediationType
import io.voodoo.adn.sdk.open.OnSdkInitializedListener

/**
 * The main entrance for the SDK APIs
 */
internal object SdkManager {

  private const val TAG = "AdnSdkManager"

  /**
   * Resolved when this object is first touched. That forces creation of the shared injector and
   * its local data service.
   */
  private val storage = localDataInstance()
  private val sdkInitializer: SdkInitializer = SdkInitializer

  fun sdkVersion(): String = "2.5.15"

  /**
   * @see [AdnInitializationCallback.onCompletion]
   * Handle initialization
   */
  fun initialize(
    context: Context,
    mediationType: AdnMediationType,
    initializationCallback: AdnInitializationCallback,
  ) {
    // Repeated calls do not reinitialize; the callback receives the current status instead.
    sdkInitializer.initialize(context, mediationType, initializationCallback)
  }

  /**
   * Whether the SDK finished initializing successfully
   */
  fun isInitialized(): Boolean {
    // True only after a successful initialization, not while initializing or after a failure.
    return sdkInitializer.isInitialized()
  }

  /**
   * Request the bid token for a particular [AdnAdPlacement]
   *
   * @see [AdnBidTokenCallback]
   */
  fun getBidToken(adPlacement: AdnAdPlacement, callback: AdnBidTokenCallback) {
    // A new controller is made for each request. The callback is bound to that single call.
    BidTokenController(callback).execute(adPlacement)
  }

  /**
   * Provide a [AdnFullscreenAd] instance to display a fullscreen ad
   */
  fun getFullscreenAdInstance(
    activity: Activity,
    adPlacement: AdnAdPlacement,
    listener: AdnFullscreenAdListener?,
  ): AdnFullscreenAd {
    // Each call returns a new ad object. The listener may be null.
    return FullscreenAdImpl(activity, adPlacement).apply { setListener(listener) }
  }

  /**
   * Set whether the app should enforce ads
   */
  fun setAdsEnforcement(adsEnforcement: Boolean) {
    storage.updateAdsEnforcement(adsEnforcement)
  }

  /**
   * Store the test mode flag
   */
  fun setTestMode(testing: Boolean) {
    storage.updateIsTestMode(testing)
  }

  /**
   * Sets the mediation extra parameters, provided as a json string.
   */
  fun setBidTokenExtraParams(jsonString: String) {
    // The raw string is logged before it is stored, with no parsing or validation here.
    AdnLogger.d(TAG, "setBidTokenExtraParams : $jsonString")
    storage.updateBidTokenExtraParams(jsonString)
  }

  /**
   * Logs and returns the saved mediation extra params
   */
  fun logBidTokenExtraParams(): String {
    // Returns whatever was last stored through setBidTokenExtraParams.
    val params = storage.getBidTokenExtraParams()
    AdnLogger.d(TAG, "BidTokenExtraParams : $params")
    return params
  }

  /**
   * Subscribe for the initialization completion.
   * The listener is called at once if the SDK is already initialized.
   */
  fun subscribeOnSdkInitialized(listener: OnSdkInitializedListener) {
    // Notified at once if already initialized. Otherwise only the latest subscriber is kept.
    sdkInitializer.subscribeOnSdkInitialized(listener)
  }

  /**
   * Pass the user consent result to SDK if it was gathered by external mechanism
   */
  fun setHasUserConsent(hasUserConsent: Boolean) {
    storage.updateHasUserConsent(hasUserConsent)
  }

  /**
   * Store whether the user is age restricted
   */
  fun setIsAgeRestrictedUser(ageRestrictedUser: Boolean) {
    storage.updateIsAgeRestrictedUser(ageRestrictedUser)
  }

  /**
   * Verbose logs configuration
   */
  fun setIsVerbose(isVerbose: Boolean) {
    // Sets the logger's global verbosity, which affects every component that logs through
    // AdnLogger.
    AdnLogger.setVerbose(isVerbose)
  }

  fun isVerbose(): Boolean {
    return AdnLogger.isVerbose()
  }
}
