/*
 * Drives a companion ad by passing itself to the renderer as the callback target and forwarding
 * load and show to the renderer. It turns the renderer's callbacks into tracking calls, opened
 * links and events on a shared flow. Events are emitted from coroutines on the main dispatcher, in
 * a scope that destroy cancels.
 */
package io.voodoo.adn.xenoss.internal.vast.render.companion

import io.voodoo.adn.xenoss.internal.VastOptions
import io.voodoo.adn.xenoss.internal.utils.ExternalLinkHandler
import io.voodoo.adn.xenoss.internal.vast.render.Companion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

internal class CompanionControllerImpl (
    private val companion: Companion,
    private val renderer: CompanionRenderer,
    private val externalLinkHandler: ExternalLinkHandler,
    private val vastOptions: VastOptions
): CompanionController {

    init {
        renderer.init(vastOptions, this)
    }
    private val scope = CoroutineScope(Dispatchers.Main)

    private val _event = MutableSharedFlow<CompanionControllerEvent>()
    override val event: Flow<CompanionControllerEvent> = _event
    private var tracker = CompanionVastTracker.from(companion)
    /**
     * Each emission runs in its own coroutine, so callbacks return at once. The flow has no
     * replay, so an event emitted while nothing collects is lost.
     */
    private fun onEvent(event: CompanionControllerEvent): Job = scope.launch {
        _event.emit(event)
    }

    override fun destroy() {
        // Cancelling first stops pending event emissions before the renderer is torn down.
        scope.cancel()
        renderer.destroy()
    }

    override suspend fun load() {
        renderer.load(companion)
    }

    override fun onClickThrough() {
        // If there is no click-through URL, the click is ignored: nothing is tracked, no link is
        // opened and no event is sent.
        companion.clickThroughUrl?.let {
                tracker.trackClick()
                externalLinkHandler.open(it)
                onEvent(CompanionControllerEvent.ClickThrough)
        }
    }

    override fun onDismiss() {
        onEvent(CompanionControllerEvent.Dismiss)
    }

    override fun onDisplayed() {
        tracker.trackCreativeView()
        onEvent(CompanionControllerEvent.Displayed)
    }

    override fun onError(error: String?) {
        onEvent(CompanionControllerEvent.Error(error))
    }

    override fun onLinearClickThrough() {
        renderer.forceClickSizeRatioAfterClick()
        tracker.clearClickTracking()
    }

    override fun onPrivacyClick() {
        vastOptions.privacyUrl?.let(externalLinkHandler::open)
    }

    override suspend fun show() {
        renderer.show()
    }

}
