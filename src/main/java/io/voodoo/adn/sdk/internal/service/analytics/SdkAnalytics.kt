/*
 * The analytics calls a full-screen ad makes over its life: loaded or load error, shown or show
 * error, click, transition and close. Each takes the placement and the bid's AdData, which is null
 * when no bid arrived. Most also take the load or show start time in epoch milliseconds, as
 * FullscreenAdImpl records it.
 */
package io.voodoo.adn.sdk.internal.service.analytics

import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.xenoss.internal.ui.AssetType
import io.voodoo.adn.xenoss.internal.ui.ClickCoordinate

internal interface SdkAnalytics {
  fun trackFullscreenAdClick(adPlacement: AdnAdPlacement, adData: AdData?, assetType: AssetType, clickCoordinate: ClickCoordinate?, showStartTime: Long?)
  fun trackFullscreenAdClose(adPlacement: AdnAdPlacement, adData: AdData?, showStartTime: Long?)
  fun trackFullscreenAdLoadError(adPlacement: AdnAdPlacement, adData: AdData?, error: String, loadStartTime: Long?)
  fun trackFullscreenAdLoaded(adPlacement: AdnAdPlacement, adData: AdData?, loadStartTime: Long?)
  fun trackFullscreenAdShowError(adPlacement: AdnAdPlacement, adData: AdData?, error: String, assetType: AssetType, showStartTime: Long?)
  /**
   * Takes no start time; the show time is recorded just before this call.
   */
  fun trackFullscreenAdShown(adPlacement: AdnAdPlacement, adData: AdData?)
  /**
   * isSkipped tells a skip apart from a natural completion.
   */
  fun trackFullscreenAdTransition(adPlacement: AdnAdPlacement, adData: AdData?, isSkipped: Boolean, showStartTime: Long?)
}
