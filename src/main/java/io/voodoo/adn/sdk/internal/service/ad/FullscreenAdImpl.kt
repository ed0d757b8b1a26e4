/*
 * Drives one full-screen ad from request to close. load checks the request and hands it to
 * RequestAdController, which calls back onRequestAdSuccess or onRequestAdFailed. On success, the
 * bid's creative type picks a VAST, MRAID or static ad, which loads and reports back through the
 * VastFullscreenAdListener methods. show renders that ad with options built from the placement and
 * the bid's layout config. Ad callbacks go to the host listener and, apart from impressions, to
 * analytics, with the load or show start time.
 */
package io.voodoo.adn.sdk.internal.service.ad

import android.app.Activity
import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.internal.domain.model.AdError
import io.voodoo.adn.sdk.internal.service.ad.ui.fullscreenRenderingOptions
import io.voodoo.adn.sdk.internal.service.controller.RequestAdController
import io.voodoo.adn.sdk.internal.service.injector.analyticsInstance
import io.voodoo.adn.sdk.internal.service.interfaces.RequestAdCallback
import io.voodoo.adn.sdk.open.AdnAdError
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.sdk.open.AdnAdRequest
import io.voodoo.adn.sdk.open.AdnFullscreenAd
import io.voodoo.adn.sdk.open.AdnFullscreenAdListener
import io.voodoo.adn.xenoss.CreativeType
import io.voodoo.adn.xenoss.FullscreenAd
import io.voodoo.adn.xenoss.internal.MraidFullscreenAdImpl
import io.voodoo.adn.xenoss.internal.StaticFullscreenAdImpl
import io.voodoo.adn.xenoss.internal.VastFullscreenAdImpl
import io.voodoo.adn.xenoss.internal.VastFullscreenAdListener
import io.voodoo.adn.xenoss.internal.ui.AssetType
import io.voodoo.adn.xenoss.internal.ui.ClickCoordinate
import io.voodoo.adn.xenoss.internal.vast.VastAdLoader

/**
 * Joins a bid request to the full-screen ad of its creative type, and reports every event of that
 * ad to the listener and to the analytics.
 */
internal class FullscreenAdImpl(
  private val activity: Activity,
  private val adPlacement: AdnAdPlacement,
) : AdnFullscreenAd, RequestAdCallback, VastFullscreenAdListener {

  /**
   * Null until setListener is called. Every notification uses a safe call, so events raised while
   * it is null reach no listener.
   */
  private var listener: AdnFullscreenAdListener? = null
  /**
   * Resolved on first use, so no analytics instance is looked up until an event is tracked.
   */
  private val analytics by lazy { analyticsInstance() }

  /**
   * Set only on a successful bid. Analytics receives null for failures that come before it, such
   * as an invalid request.
   */
  private var adData: AdData? = null
  /**
   * The ad for the creative type, built in onRequestAdSuccess. While it is null, show reports
   * AD_SHOW_ERROR.
   */
  private var ad: FullscreenAd<*, *>? = null
  /**
   * Set on each load call and passed to load-success and load-error tracking as the starting
   * point.
   */
  private var loadStartTime: Long? = null
  /**
   * Set in onShow and passed to click, close, transition and show-error tracking. It stays null if
   * the ad never reported being shown.
   */
  private var showStartTime: Long? = null

  fun setListener(listener: AdnFullscreenAdListener?) {
    this.listener = listener
  }

  /**
   * The start time is stamped first, so even an invalid request's failure carries it.
   */
  override fun load(request: AdnAdRequest) {
    loadStartTime = System.currentTimeMillis()
    if (request.isValid()) {
      // A new controller is made for each load, with this instance as its callback.
      RequestAdController(this).execute(request)
    } else {
      onLoadFailed(AdnAdError.INVALID_REQUEST, AdnAdError.INVALID_REQUEST.name)
    }
  }

  override fun show() {
    // Options are built on every show. Before any bid arrives, the layout config passed is null.
    val options = fullscreenRenderingOptions(adPlacement, adData?.layoutConfig)
    // Smart-casts a local copy of ad. MRAID and static ads share playNowOptions. A null ad means
    // no bid succeeded; it goes only to the listener, as AD_SHOW_ERROR, with no analytics.
    when (val ad = ad) {
      is VastFullscreenAdImpl -> ad.show(options.vastOptions)
      is MraidFullscreenAdImpl -> ad.show(options.playNowOptions)
      is StaticFullscreenAdImpl -> ad.show(options.playNowOptions)
      else -> listener?.onAdShowFailed(AdnAdError.AD_SHOW_ERROR)
    }
  }

  /**
   * The shared path for every load failure: the listener hears first, then analytics gets the
   * description as its error text.
   */
  private fun onLoadFailed(error: AdnAdError, description: String) {
    listener?.onAdLoadFailed(error)
    analytics.trackFullscreenAdLoadError(adPlacement, adData, description, loadStartTime)
  }

  override fun onRequestAdSuccess(adData: AdData) {
    this.adData = adData
    // The when is exhaustive over CreativeType, so a new constant there needs a branch here.
    val ad = when (adData.creativeType) {
      CreativeType.VAST -> VastFullscreenAdImpl(activity, adData.adm, this, VastAdLoader(activity))
      CreativeType.MRAID -> MraidFullscreenAdImpl(activity, adData.adm, this)
      CreativeType.STATIC -> StaticFullscreenAdImpl(activity, adData.adm, this)
    }
    // The ad is stored before load() is called, so show can find it as soon as onLoad fires.
    this.ad = ad
    ad.load()
  }

  override fun onRequestAdFailed(error: AdError) {
    // Maps by name, e.g. AdError.PARSE_RESPONSE_ERROR becomes AdnAdError.PARSE_RESPONSE_ERROR.
    // valueOf throws IllegalArgumentException for a name AdnAdError lacks, so every AdError
    // constant needs a twin there.
    onLoadFailed(AdnAdError.valueOf(error.name), error.name)
  }

  override fun onLoad() {
    listener?.onAdLoaded()
    analytics.trackFullscreenAdLoaded(adPlacement, adData, loadStartTime)
  }

  override fun onLoadError(message: String?) {
    // A null message is tracked as "AD_LOAD_ERROR". The listener gets AD_LOAD_ERROR either way.
    onLoadFailed(AdnAdError.AD_LOAD_ERROR, message ?: AdnAdError.AD_LOAD_ERROR.name)
  }

  override fun onLoadTimeout() {
    // A timeout is treated as a load error, and analytics sees "LOAD_TIMEOUT" as its description.
    onLoadError(LOAD_TIMEOUT)
  }

  override fun onShow() {
    // The show time is stamped before anyone is notified, so later clicks, completion and close
    // measure from here.
    showStartTime = System.currentTimeMillis()
    listener?.onAdShown()
    analytics.trackFullscreenAdShown(adPlacement, adData)
  }

  override fun onShowError(assetType: AssetType, message: String?) {
    listener?.onAdShowFailed(AdnAdError.AD_SHOW_ERROR)
    analytics.trackFullscreenAdShowError(adPlacement, adData, message ?: AdnAdError.AD_SHOW_ERROR.name, assetType, showStartTime)
  }

  /**
   * Only the listener hears of impressions; no analytics event is sent.
   */
  override fun onImpression() {
    listener?.onAdImpression()
  }

  override fun onClick(assetType: AssetType, clickCoordinate: ClickCoordinate?) {
    listener?.onAdClicked()
    analytics.trackFullscreenAdClick(adPlacement, adData, assetType, clickCoordinate, showStartTime)
  }

  override fun onComplete() {
    listener?.onAdCompleted()
    // isSkipped false marks a natural completion. onSkip sends the same transition with true.
    analytics.trackFullscreenAdTransition(adPlacement, adData, false, showStartTime)
  }

  /**
   * Skips are only tracked, because the host listener has no skip callback.
   */
  override fun onSkip() {
    analytics.trackFullscreenAdTransition(adPlacement, adData, true, showStartTime)
  }

  override fun onHide() {
    listener?.onAdClosed()
    analytics.trackFullscreenAdClose(adPlacement, adData, showStartTime)
  }

  /**
   * A dismissal is handled exactly like a hide: onAdClosed is called and the close is tracked.
   */
  override fun onDismiss() {
    onHide()
  }

  private companion object {
    const val LOAD_TIMEOUT = "LOAD_TIMEOUT"
  }
}
