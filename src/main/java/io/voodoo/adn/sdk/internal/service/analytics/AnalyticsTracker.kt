/*
 * Sends tracking events off the caller's thread. trackEvent returns at once, and a coroutine on
 * the IO dispatcher runs dispatchTrackingEvent, which has the repository, the network service and
 * the queue at hand.
 */
package io.voodoo.adn.sdk.internal.service.analytics

import io.voodoo.adn.sdk.internal.domain.model.TrackingEvent
import io.voodoo.adn.sdk.internal.domain.repository.TrackerRepository
import io.voodoo.adn.sdk.internal.domain.service.NetworkStateService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Sends tracking events in the background; events raised while offline wait in [eventsQueue].
 */
internal class AnalyticsTracker(
  internal val repository: TrackerRepository,
  internal val networkService: NetworkStateService,
) {
  internal val eventsQueue: MutableList<TrackingEvent> = mutableListOf()

  /**
   * SupervisorJob keeps one failed send from cancelling the scope, so later events still launch.
   */
  private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

  fun trackEvent(event: TrackingEvent) {
    // Fire and forget: the Job is not kept, so the caller cannot wait for or cancel the send.
    scope.launch { dispatchTrackingEvent(event) }
  }
}
