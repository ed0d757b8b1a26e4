/*
 * Builds a serializable tracking payload whose constructor fields carry the app and device
 * context, while the mutable event attributes start null and are filled by
 * extractEventDataFromEvent from a TrackingEvent. That method should run after construction and
 * before serialization. It always copies the placement and bid fields, and each handled event
 * subtype then sets only its own extra attributes, leaving the others untouched.
 */
package io.voodoo.adn.sdk.internal.data.model

import io.voodoo.adn.sdk.internal.domain.model.TrackingEvent
import io.voodoo.adn.xenoss.internal.ui.ClickCoordinate
import kotlinx.serialization.Serializable

@Serializable
internal data class TrackingEventBody(
    val id: String,
    val created_at: String,
    val name: String,
    val schema_id: String,
    val bundle_id: String,
    val app_version: String,
    val sdk_version: String,
    val mediation: String,
    val os_version: String?,
    val device_model: String?,
    val device_manufacturer: String?,
    val connectivity: String?,
    val locale: String?,
    val platform: String = "android",
) {
    // Event Attributes
    var format: String? = null
    var bid_id: String? = null
    var bid_token: String? = null
    var bpeextra: String? = null
    var error_type: String? = null
    var error_desc: String? = null
    var loading_time: Long? = null
    var time_since_show: Long? = null
    /**
     * Holds 1 or 0 rather than a boolean: an AdTransition with isSkipped true gives 1, false gives
     * 0.
     */
    var is_skipped: Int? = null
    var asset_type: String? = null
    var click_x: Int? = null
    var click_y: Int? = null
    var layout_w: Int? = null
    var layout_h: Int? = null
    var close_x: Int? = null
    var close_y: Int? = null
    var close_size: Int? = null

    /**
     * Only assigns and never clears, so calling it twice with different event types keeps
     * attributes from the first call that the second branch does not set.
     */
    fun extractEventDataFromEvent(event: TrackingEvent) {
        format = event.adPlacement.value
        bid_id = event.bidId
        bid_token = event.bidToken
        bpeextra = event.bpeextra

        when (event) {
            is TrackingEvent.AdClick -> {
                asset_type = event.assetType.value
                time_since_show = event.timeSinceShown
                // A null coordinate leaves all seven click and layout fields null instead of
                // failing.
                val clickCoordinate: ClickCoordinate? = event.clickCoordinate
                click_x = clickCoordinate?.clickX()
                click_y = clickCoordinate?.clickY()
                layout_w = clickCoordinate?.layoutWidth
                layout_h = clickCoordinate?.layoutHeight
                close_x = clickCoordinate?.closeX()
                close_y = clickCoordinate?.closeY()
                close_size = clickCoordinate?.closeSize
            }
            is TrackingEvent.AdTransition -> {
                time_since_show = event.timeSinceShown
                is_skipped = if (event.isSkipped) 1 else 0
            }
            is TrackingEvent.AdLoadError -> {
                // Each error subtype gets a fixed error_type label, so load and show errors can be
                // told apart while error_desc carries the event's own message.
                error_type = "load_error"
                error_desc = event.error
                loading_time = event.loadingTime
            }
            is TrackingEvent.AdShowError -> {
                error_type = "show_asset_error"
                error_desc = event.error
                time_since_show = event.timeSinceShown
            }
            is TrackingEvent.AdLoaded -> {
                loading_time = event.loadingTime
            }
            is TrackingEvent.AdClose -> {
                time_since_show = event.timeSinceShown
            }
            else -> {
                // Other events do not require extra attributes
            }
        }
    }
}
