/*
 * Merges a VAST ad's linear video and its optional companion into one VastAdControllerEvent flow,
 * sending tracking through VastAdTracker. The init block starts collectors on a Main-dispatcher
 * scope. show() displays the linear once and then loads the companion. After a skip, an error, or
 * an allowed completion, the companion is shown once in place of the linear, or a Dismiss is
 * emitted when there is none. destroy() cancels the scope and tears down both controllers.
 */
package io.voodoo.adn.xenoss.internal.vast.render.ad

import io.voodoo.adn.xenoss.internal.VastOptions
import io.voodoo.adn.xenoss.internal.ui.AssetType
import io.voodoo.adn.xenoss.internal.ui.ClickCoordinate
import io.voodoo.adn.xenoss.internal.vast.model.VastError
import io.voodoo.adn.xenoss.internal.vast.render.Ad
import io.voodoo.adn.xenoss.internal.vast.render.companion.CompanionController
import io.voodoo.adn.xenoss.internal.vast.render.companion.CompanionControllerEvent
import io.voodoo.adn.xenoss.internal.vast.render.linear.LinearController
import io.voodoo.adn.xenoss.internal.vast.render.linear.LinearControllerEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

internal class VastAdControllerImpl(
    ad: Ad,
    private val linearController: LinearController,
    private val companionController: CompanionController?,
    private val vastOptions: VastOptions,
) : VastAdController {
    /**
     * These flags make showCompanion and showLinear run at most once. For example, a Skip followed
     * by an Error shows the companion only once.
     */
    private var companionShown = false
    /**
     * Set on a linear click-through so that onComplete shows the companion even when forceSkip is
     * on.
     */
    private var linearClicked = false
    private var linearShown = false

    private val scope = CoroutineScope(Dispatchers.Main)
    private val tracker =
        VastAdTracker(
            impressionUrls = ad.impressionTracking,
            closeLinearUrls = ad.linear.tracking.closeLinear,
            errorUrls = ad.errorTracking,
        )

    /**
     * With the default settings there is no replay and no buffer, so events emitted while nothing
     * collects event are dropped.
     */
    private val _event: MutableSharedFlow<VastAdControllerEvent> = MutableSharedFlow()
    override val event: Flow<VastAdControllerEvent> = _event

    init {
        scope
            .launch {
                linearController.event.collect { event ->
                    when (event) {
                        // The linear and companion Displayed events both route here. Impression is
                        // emitted only when trackImpression returns true.
                        LinearControllerEvent.Displayed -> onImpression()
                        LinearControllerEvent.Complete -> onComplete()
                        // A skipped linear is reported first and then replaced by the companion,
                        // or dismissed if there is none.
                        LinearControllerEvent.Skip -> {
                            onEvent(VastAdControllerEvent.Skip)
                            showCompanion()
                        }
                        is LinearControllerEvent.ClickThrough -> onLinearClickThrough(event.clickCoordinate)
                        is LinearControllerEvent.Error -> {
                            tracker.trackError(VastError.VastLinearError)
                            onEvent(VastAdControllerEvent.Error(AssetType.MAIN, event.message))
                            showCompanion()
                        }
                    }
                }
            }

        if (companionController != null) {
            scope.launch {
                companionController.event.collect { event ->
                    when (event) {
                        CompanionControllerEvent.Displayed -> onImpression()
                        is CompanionControllerEvent.ClickThrough -> onEvent(VastAdControllerEvent.ClickThrough(AssetType.COMPANION))
                        CompanionControllerEvent.Dismiss -> {
                            tracker.trackClose()
                            onEvent(VastAdControllerEvent.Dismiss)
                        }
                        is CompanionControllerEvent.Error -> {
                            tracker.trackError(VastError.VastCompanionError)
                            onEvent(VastAdControllerEvent.Error(AssetType.COMPANION, event.message))
                        }
                    }
                }
            }
        }
    }

    private suspend fun onComplete() {
        onEvent(VastAdControllerEvent.Complete)
        // With forceSkip true and no click, Complete is emitted and the ad stays on the linear.
        // With forceSkip false, or after a click, the companion follows.
        if (!vastOptions.forceSkip || linearClicked) {
            showCompanion()
        }
    }

    private fun onDismiss() {
        companionController?.destroy()
        onEvent(VastAdControllerEvent.Dismiss)
    }

    /**
     * Each emit runs in its own coroutine, so callers, including the collectors, never suspend on
     * subscribers.
     */
    private fun onEvent(event: VastAdControllerEvent) = scope.launch { _event.emit(event) }

    private fun onImpression() {
        val firstImpression = tracker.trackImpression()
        if (firstImpression) {
            onEvent(VastAdControllerEvent.Impression)
        }
    }

    /**
     * The click is recorded before anything else, so a later Complete under forceSkip still
     * reaches the companion.
     */
    private fun onLinearClickThrough(clickCoordinate: ClickCoordinate?) {
        linearClicked = true
        onEvent(VastAdControllerEvent.ClickThrough(AssetType.MAIN, clickCoordinate))
        companionController?.onLinearClickThrough()
    }

    private suspend fun showCompanion() {
        // The flag is checked and set before launching, so a second call made before the coroutine
        // runs returns early.
        if (companionShown) return
        companionShown = true
        scope.launch {
            if (companionController != null) {
                companionController.show()
                // The linear is destroyed only after show() on the companion returns.
                linearController.destroy()
            } else {
                // Without a companion, Dismiss ends the ad once the linear is done.
                onDismiss()
            }
        }
    }

    private suspend fun showLinear() {
        if (linearShown) return
        linearShown = true
        scope.launch {
            linearController.show()
            // The companion starts loading only after show() on the linear returns.
            companionController?.load()
        }
    }

    override fun destroy() {
        // Cancelling first stops both collectors and any pending emits before the controllers are
        // destroyed.
        scope.cancel()
        linearController.destroy()
        companionController?.destroy()
        linearShown = false
        companionShown = false
    }

    override suspend fun show() {
        showLinear()
    }
}
