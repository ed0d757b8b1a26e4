/*
 * Domain contracts for fetching an ad, building a placement's bid token and sending tracking
 * events. Each reports its outcome as a CallResult.
 */
package io.voodoo.adn.sdk.internal.domain.repository

import io.voodoo.adn.sdk.internal.data.utils.CallResult
import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.internal.domain.model.TrackingEvent
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.sdk.open.AdnAdRequest

internal interface AdRepository {
    /**
     * Unlike the other two calls in this file, this one does not suspend.
     */
    fun requestAd(request: AdnAdRequest): CallResult<AdData>
}

internal interface BidTokenRepository {
    suspend fun buildBidToken(adPlacement: AdnAdPlacement): CallResult<String>
}

internal interface TrackerRepository {
    suspend fun sendEvent(events: List<TrackingEvent>): CallResult<Unit>
}
