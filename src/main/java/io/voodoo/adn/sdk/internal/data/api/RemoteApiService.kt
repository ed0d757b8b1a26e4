/*
 * Declares one suspend call that sends a batch of tracking event bodies and reports the outcome as
 * a CallResult.
 */
package io.voodoo.adn.sdk.internal.data.api

import io.voodoo.adn.sdk.internal.data.model.TrackingEventBody
import io.voodoo.adn.sdk.internal.data.utils.CallResult

internal interface RemoteApiService {
    suspend fun sendTrackingEvents(eventsBody: List<TrackingEventBody>): CallResult<Unit>
}
