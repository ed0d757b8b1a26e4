package io.voodoo.adn.sdk.internal.service.analytics

import io.voodoo.adn.sdk.internal.data.utils.CallResult
import io.voodoo.adn.sdk.internal.domain.model.TrackingEvent

/**
 * Sends a tracking event depending on the network connectivity status.
 * Ad error events get the current connection type attached first.
 * If the network is available, the tracking event will be sent immediately along with any queued events,
 * which are queued again if sending fails.
 * If the network is unavailable, the tracking event will be added to the event queue for later dispatch.
 */
internal suspend fun AnalyticsTracker.dispatchTrackingEvent(event: TrackingEvent) {

  // Only ad error events get the connection type, read when dispatched rather than when the event
  // was created.
  if (event.name == TrackingEventName.AD_ERROR) {
    event.connectivity = networkService.currentConnectionType()
  }
  if (!networkService.isNetworkAvailable()){
    synchronized(eventsQueue) {
      eventsQueue.add(event)
    }
    return
  }

  // Copy and clear under the lock, so concurrent dispatches never send the same queued event twice
  // and the lock is not held during the suspending send.
  val events = ArrayList<TrackingEvent>()
  synchronized(eventsQueue) {
    events.addAll(eventsQueue)
    events.add(event)
    eventsQueue.clear()
  }
  when (repository.sendEvent(events)) {
    is CallResult.Error -> {
      // The whole batch, including the new event, is queued again and retried on the next
      // dispatch.
      synchronized(eventsQueue) { eventsQueue.addAll(events) }
    }
    else -> {}
  }
  events.clear()
}
