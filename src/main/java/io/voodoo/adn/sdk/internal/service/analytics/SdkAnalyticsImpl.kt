/*
 * Turns each fullscreen ad lifecycle call (load, load error, show, show error, click, transition,
 * close) into a matching TrackingEvent and hands it to the tracker. Every method that receives a
 * start time converts it into an elapsed duration through timeSince. Each event gets the caller's
 * adData attached before it is passed on, and the class keeps no state besides the tracker.
 */
package io.voodoo.adn.sdk.internal.service.analytics

import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.internal.domain.model.TrackingEvent
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.xenoss.internal.ui.AssetType
import io.voodoo.adn.xenoss.internal.ui.ClickCoordinate

/**
 * Implementation for API tracking
 *
 */
internal class SdkAnalyticsImpl(private val tracker: AnalyticsTracker) : SdkAnalytics {

  /**
   * Returns the milliseconds elapsed since startTime, or null when no start time was recorded, so
   * a missing timestamp becomes a missing duration rather than zero; for example, a start of 1000
   * with a clock reading of 1750 yields 750.
   */
  private fun timeSince(startTime: Long?): Long? {
    return startTime?.let { System.currentTimeMillis() - it }
  }

  override fun trackFullscreenAdClick(adPlacement: AdnAdPlacement, adData: AdData?, assetType: AssetType, clickCoordinate: ClickCoordinate?, showStartTime: Long?) {
    tracker.trackEvent(
      TrackingEvent.AdClick(adPlacement, assetType, clickCoordinate, timeSince(showStartTime))
        .apply { this.adData = adData }
    )
  }

  override fun trackFullscreenAdClose(adPlacement: AdnAdPlacement, adData: AdData?, showStartTime: Long?) {
    tracker.trackEvent(
      TrackingEvent.AdClose(adPlacement, timeSince(showStartTime))
        .apply { this.adData = adData }
    )
  }

  override fun trackFullscreenAdLoadError(adPlacement: AdnAdPlacement, adData: AdData?, error: String, loadStartTime: Long?) {
    tracker.trackEvent(
      TrackingEvent.AdLoadError(adPlacement, timeSince(loadStartTime), error)
        .apply { this.adData = adData }
    )
  }

  override fun trackFullscreenAdLoaded(adPlacement: AdnAdPlacement, adData: AdData?, loadStartTime: Long?) {
    tracker.trackEvent(
      TrackingEvent.AdLoaded(adPlacement, timeSince(loadStartTime))
        .apply { this.adData = adData }
    )
  }

  override fun trackFullscreenAdShowError(adPlacement: AdnAdPlacement, adData: AdData?, error: String, assetType: AssetType, showStartTime: Long?) {
    tracker.trackEvent(
      TrackingEvent.AdShowError(adPlacement, assetType, timeSince(showStartTime), error)
        .apply { this.adData = adData }
    )
  }

  override fun trackFullscreenAdShown(adPlacement: AdnAdPlacement, adData: AdData?) {
    // Shown events carry no duration, since this method takes no start time.
    tracker.trackEvent(
      TrackingEvent.AdShown(adPlacement)
        .apply { this.adData = adData }
    )
  }

  override fun trackFullscreenAdTransition(adPlacement: AdnAdPlacement, adData: AdData?, isSkipped: Boolean, showStartTime: Long?) {
    tracker.trackEvent(
      TrackingEvent.AdTransition(adPlacement, isSkipped, timeSince(showStartTime))
        .apply { this.adData = adData }
    )
  }
}
