package io.voodoo.adn.sdk.internal.service.analytics

/**
 * [value] is the event name the collector receives.
 */
enum class TrackingEventName(val value: String) {
  AD_LOADED("ad_loaded"),
  AD_ERROR("ad_error"),
  AD_SHOWN("ad_shown"),
  AD_TRANSITION("ad_transition"),
  AD_CLICK("ad_click"),
  AD_CLOSE("ad_close"),
}
