/*
 * Models analytics events for an ad's lifecycle: load, load failure, show, show failure,
 * transition, click and close. Each subclass fixes its event name and passes its placement up, and
 * the base gives every instance its own id and UTC creation time. Bid fields start null and can be
 * set directly or filled by assigning adData.
 */
package io.voodoo.adn.sdk.internal.domain.model

import io.voodoo.adn.sdk.internal.data.utils.randomUUID
import io.voodoo.adn.sdk.internal.data.utils.utcNow
import io.voodoo.adn.sdk.internal.service.analytics.TrackingEventName
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.xenoss.internal.ui.AssetType
import io.voodoo.adn.xenoss.internal.ui.ClickCoordinate

/**
 * The defaults for id and creationDate run once per construction, so two events built with the
 * same arguments still get different ids.
 */
public sealed class TrackingEvent(
    public val name: TrackingEventName,
    public val adPlacement: AdnAdPlacement,
    public val id: String = randomUUID(),
    public val creationDate: String = utcNow()
) {
    /**
     * These mutable fields sit outside the subclasses' primary constructors, so data-class equals,
     * hashCode and toString ignore them.
     */
    public var bidId: String? = null
    public var bidToken: String? = null
    public var bpeextra: String? = null
    public var connectivity: String? = null

    public data class AdLoaded(
        val placement: AdnAdPlacement,
        val loadingTime: Long?
    ) : TrackingEvent(TrackingEventName.AD_LOADED, adPlacement = placement)

    /**
     * Shares AD_ERROR with AdShowError, so only the subclass type tells a load failure from a show
     * failure.
     */
    public data class AdLoadError(val placement: AdnAdPlacement, val loadingTime: Long?, val error: String) :
        TrackingEvent(TrackingEventName.AD_ERROR, adPlacement = placement)

    public data class AdShown(val placement: AdnAdPlacement) :
        TrackingEvent(TrackingEventName.AD_SHOWN, adPlacement = placement)

    public data class AdShowError(
        val placement: AdnAdPlacement,
        val assetType: AssetType?,
        val timeSinceShown: Long?,
        val error: String?
    ) :
        TrackingEvent(TrackingEventName.AD_ERROR, adPlacement = placement)

    public data class AdTransition(val placement: AdnAdPlacement, val isSkipped: Boolean, val timeSinceShown: Long?) :
        TrackingEvent(TrackingEventName.AD_TRANSITION, adPlacement = placement)

    public data class AdClick(
        val placement: AdnAdPlacement,
        val assetType: AssetType,
        val clickCoordinate: ClickCoordinate?,
        val timeSinceShown: Long?
    ) : TrackingEvent(TrackingEventName.AD_CLICK, adPlacement = placement)

    public data class AdClose(val placement: AdnAdPlacement, val timeSinceShown: Long?) :
        TrackingEvent(TrackingEventName.AD_CLOSE, adPlacement = placement)

    public var adData: AdData? = null
        set(adData) {
            field = adData
            // Assigning null stores null but leaves bid values copied earlier in place, and
            // connectivity is never touched here.
            if (adData != null) {
                bidId = adData.bidId
                bidToken = adData.bidToken
                bpeextra = adData.bpeExtra
            }
        }
}
