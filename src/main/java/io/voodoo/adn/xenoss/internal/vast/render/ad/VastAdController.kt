/*
 * Declares the controller for a whole VAST ad and the tracker for its ad-level events. The
 * controller exposes its events as a Flow, and show suspends. VastAdTracker sends the impression,
 * close and error URLs through a VastTracker, which defaults to the one the SDK created.
 */
package io.voodoo.adn.xenoss.internal.vast.render.ad

import io.voodoo.adn.xenoss.Destroyable
import io.voodoo.adn.xenoss.internal.vast.model.VastError
import io.voodoo.adn.xenoss.internal.vast.VastTracker
import kotlinx.coroutines.flow.Flow

internal interface VastAdController : Destroyable {
    val event: Flow<VastAdControllerEvent>
    suspend fun show()
}

/**
 * The ad-level VAST trackers: the impression (sent once), the close and the errors.
 */
internal class VastAdTracker(
    private val impressionUrls: List<String>,
    private val closeLinearUrls: List<String>?,
    private val errorUrls: List<String>,
    private val vastTracker: VastTracker = VastTracker(),
) {
    /**
     * Stays true after the first impression call, for the life of this tracker.
     */
    private var impressionTracked = false

    /**
     * @return true the first time only.
     */
    fun trackImpression(): Boolean {
        // On a repeat call, nothing is sent and false is returned, so a caller can tell the first
        // impression apart.
        if (impressionTracked) return false
        impressionTracked = true
        vastTracker.track(impressionUrls, null, null, null)
        return true
    }

    fun trackClose() {
        // A null close list sends nothing.
        closeLinearUrls?.let { vastTracker.track(it, null, null, null) }
    }

    fun trackError(error: VastError) {
        // Passing the error lets the [ERRORCODE] macro be filled with the error's value, for
        // example 403 for VastNoSupportedMediaError.
        vastTracker.track(errorUrls, error, null, null)
    }
}
