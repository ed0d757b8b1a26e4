/*
 * Contracts for the companion end card. The renderer is given options and a CompanionInteractor in
 * init, then loads a companion and shows it. The view reports clicks, dismissal, display, errors
 * and privacy taps back through that interactor. The controller is itself the interactor, and it
 * adds an event Flow, suspend load and show, and a hook for clicks on the video.
 * CompanionVastTracker sends the companion's click and creative-view URLs through a VastTracker.
 */
package io.voodoo.adn.xenoss.internal.vast.render.companion

import androidx.lifecycle.Lifecycle
import io.voodoo.adn.xenoss.Destroyable
import io.voodoo.adn.xenoss.internal.VastOptions
import io.voodoo.adn.xenoss.internal.vast.VastTracker
import io.voodoo.adn.xenoss.internal.vast.render.Companion as AdCompanion
import kotlinx.coroutines.flow.Flow

/**
 * What the companion's view reports to its controller.
 */
internal interface CompanionInteractor {
    fun onClickThrough()
    fun onDismiss()
    fun onDisplayed()
    fun onError(error: String?)
    fun onPrivacyClick()
}

internal interface CompanionController : CompanionInteractor, Destroyable {
    val event: Flow<CompanionControllerEvent>
    suspend fun load()
    suspend fun show()
    fun onLinearClickThrough()
}

internal interface CompanionRenderer : Destroyable {
    /**
     * The interactor given here is where the renderer's view reports its callbacks.
     */
    fun init(options: VastOptions, companionInteractor: CompanionInteractor)
    suspend fun load(companion: AdCompanion)
    fun show()
    fun forceClickSizeRatioAfterClick()
    fun registerLifeCycle(lifecycle: Lifecycle)
}

/**
 * The companion's trackers: its click is sent once, and not at all once the video was clicked.
 */
internal class CompanionVastTracker(
    private var clickTracking: List<String>?,
    private val creativeViewTracking: List<String>,
    private val vastTracker: VastTracker = VastTracker(),
) {
    /**
     * Sends the click URLs, then drops them, so a second click sends nothing. The same holds after
     * clearClickTracking.
     */
    fun trackClick() {
        clickTracking?.let { vastTracker.track(it, null, null, null) }
        clickTracking = null
    }

    fun trackCreativeView() {
        // Not guarded: each call sends the creative-view URLs again.
        vastTracker.track(creativeViewTracking, null, null, null)
    }

    fun clearClickTracking() {
        clickTracking = null
    }

    companion object {
        /**
         * Copies only the tracker lists from the render Companion and uses the default
         * VastTracker.
         */
        fun from(companion: AdCompanion) = CompanionVastTracker(companion.clickTracking, companion.creativeViewTracking)
    }
}
