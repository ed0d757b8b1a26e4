package io.voodoo.adn.xenoss.internal.mraid

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import io.voodoo.adn.xenoss.Destroyable
import io.voodoo.adn.xenoss.internal.mraid.model.MraidPlacementType
import io.voodoo.adn.xenoss.internal.mraid.model.MraidViewState
import io.voodoo.adn.xenoss.internal.mraid.utils.MraidJsCommand
import io.voodoo.adn.xenoss.internal.mraid.utils.MraidViewVisualMetricsTracker
import io.voodoo.adn.xenoss.internal.mraid.utils.MraidWebView
import io.voodoo.adn.xenoss.internal.utils.ExternalLinkHandler
import io.voodoo.adn.xenoss.internal.utils.Result
import io.voodoo.adn.xenoss.internal.utils.isExternalUrl
import io.voodoo.adn.xenoss.internal.utils.isHttpUrl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal open class MraidBase(
    private val context: Context,

    private val placementType: MraidPlacementType,

    private val onLoaded: () -> Unit,
    private val onLoadFailed: (message: String) -> Unit,

    private val onClick: () -> Unit,
    private val onClose: () -> Unit,
) : Destroyable {

    /**
     * Handlers run on the main thread because they touch views and the WebView.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    private val adViewContainer = FrameLayout(context)
    private val visualMetricsTracker = MraidViewVisualMetricsTracker(context)

    private val externalLinkHandler = ExternalLinkHandler(context)

    private val mraidBridge = mraidBridge()

    private var mraidWebView: MraidWebView? = null
    private var mraidViewState: MraidViewState = MraidViewState.Loading
    private var loadResult: Result<Unit, String>? = null

    private var externalUrlRedirectionEnabled: Boolean = true

    /**
     * Create a [MraidWebView] and attach it to [MraidBridge]
     * Add the created [MraidWebView] to [adViewContainer]
     * Update Mraid view state to [MraidViewState.Loading]
     * Reset loading state to null, as [handleLoadResult] may be called again
     */
    private fun attachView() {
        val mraidWebView = MraidWebView(context)
        mraidWebView.id = ViewCompat.generateViewId()

        // The container holds at most one WebView; content from a previous load is removed before
        // the new one is added.
        adViewContainer.removeAllViews()
        // The previous load's WebView is destroyed once it is out of the container.
        this.mraidWebView?.destroy()
        adViewContainer.addView(mraidWebView, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))

        visualMetricsTracker.attachView(mraidWebView)
        mraidBridge.attachView(mraidWebView)

        mraidWebView.visibility = View.VISIBLE

        this.mraidWebView = mraidWebView
        // A fresh load starts in Loading again, so close, resize and expand are ignored until the
        // bridge is started.
        mraidViewState = MraidViewState.Loading
        loadResult = null
    }

    private fun fireMraidJsCommandError(command: MraidJsCommand, msg: String) {
        mraidBridge.sendMraidError(command, msg)
    }

    /**
     * The load result can be triggered multiple times: must execute only the first one.
     *
     *  If the result is failure, we set the ad view as invisible and notify the consumer
     *  about failure.
     *  If success, we start the mraid bridge and notify the consumer that the ad is loaded and
     *  ready to be displayed.
     */
    private fun handleLoadResult(result: Result<Unit, String>) {
        // Only the first result after the latest attachView is acted on; later results for the
        // same load are ignored, so onLoaded or onLoadFailed fire at most once per load.
        if (loadResult == null) {
            loadResult = result
            when (result) {
                is Result.Failure -> {
                    setAdViewVisibility(false)
                    onLoadFailed(result.value.orEmpty())
                }
                is Result.Success -> {
                    startMraidBridge()
                    onLoaded()
                }
            }
        }
    }

    /**
     * Close from a resized or expanded ad only returns it to Default; onClose fires only when
     * closing from Default, which then becomes Hidden.
     */
    private fun handleMraidJsCommandClose() {
        if (mraidWebView != null && mraidViewState !in listOf(MraidViewState.Loading, MraidViewState.Hidden)) {
            when (mraidViewState) {
                MraidViewState.Resized,
                MraidViewState.Expanded -> setMraidViewState(MraidViewState.Default)
                MraidViewState.Default -> {
                    setMraidViewState(MraidViewState.Hidden)
                    onClose()
                }
                else -> return
            }
        }
    }

    private fun handleMraidJsCommandExpand(command: MraidJsCommand.Expand) {
        if (mraidWebView == null) {
            fireMraidJsCommandError(command, "Unable to expand after the WebView is destroyed")
            return
        }

        // Expand on an interstitial is ignored without sending an error.
        if (placementType == MraidPlacementType.Interstitial) return

        when (mraidViewState) {
            MraidViewState.Default,
            MraidViewState.Resized -> setMraidViewState(MraidViewState.Expanded)
            else -> return
        }
    }

    private fun handleMraidJsCommandOpen(command: MraidJsCommand.Open) {
        // The click is reported even when the command has no URI or external redirection is
        // disabled.
        onClick()

        val uri = command.uri ?: return
        if (externalUrlRedirectionEnabled && uri.isExternalUrl()) externalLinkHandler.open(uri)
    }

    private fun handleMraidJsCommandOrientation(command: MraidJsCommand.SetOrientationProperties) {
        fireMraidJsCommandError(command, "Not Implemented yet")
    }

    private fun handleMraidJsCommandResize(command: MraidJsCommand.Resize) {
        if (mraidWebView == null) {
            fireMraidJsCommandError(command, "Unable to resize after the WebView is destroyed")
            return
        }

        // Resize while loading or hidden is ignored silently; the later checks send an error to
        // the creative instead.
        if (mraidViewState in listOf(MraidViewState.Loading, MraidViewState.Hidden))
            return

        if (mraidViewState == MraidViewState.Expanded) {
            fireMraidJsCommandError(command, "Not allowed to resize from an already expanded ad")
            return
        }

        if (placementType == MraidPlacementType.Interstitial) {
            fireMraidJsCommandError(command, "Not allowed to resize from an interstitial ad")
            return
        }

        setMraidViewState(MraidViewState.Resized)
    }

    private fun handlePlayVideo(command: MraidJsCommand.PlayVideo) {
        fireMraidJsCommandError(command, "Not Implemented yet")
    }

    /* LOAD */

    private suspend fun loadHtmlContent(html: String) {
        // attach html web view as soon as a new url/html content is loaded
        attachView()

        // load html
        val handlerResult = mraidBridge.loadHtmlContent(html)

        handleLoadResult(handlerResult)
    }

    private suspend fun loadUrlContent(url: String) {
        // attach html web view as soon as a new url/html content is loaded
        attachView()

        // load url
        val handlerResult = mraidBridge.loadUrlContent(url)

        handleLoadResult(handlerResult)
    }

    private fun setAdViewVisibility(isVisible: Boolean) {
        // INVISIBLE rather than GONE keeps the container's layout space while hiding it.
        val visibility = if (isVisible) View.VISIBLE else View.INVISIBLE

        adViewContainer.visibility = visibility
        mraidWebView?.visibility = visibility
    }

    /**
     * Send new Mraid view state event to Mraid bridge
     */
    private fun setMraidViewState(state: MraidViewState) {
        mraidViewState = state
        mraidBridge.sendMraidViewState(state)
    }

    private fun startListeningToMraidJsCommands() {
        mraidBridge.mraidJsCommands
            .onEach { command ->
                if (visualMetricsTracker.isVisible) {
                    if (command == MraidJsCommand.Close) handleMraidJsCommandClose()
                    else if (command is MraidJsCommand.Expand) handleMraidJsCommandExpand(command)
                    else if (command is MraidJsCommand.Open) handleMraidJsCommandOpen(command)
                    else if (command is MraidJsCommand.Resize) handleMraidJsCommandResize(command)
                    else if (command is MraidJsCommand.SetOrientationProperties) handleMraidJsCommandOrientation(command)
                    else if (command is MraidJsCommand.PlayVideo) handlePlayVideo(command)
                } else {
                    fireMraidJsCommandError(command, "Can't open links when mraid container is not visible to the user")
                }
            }
            .launchIn(scope)
    }

    private fun startListeningToVisualMetricsChanges() {
        // Interstitials receive only the initial viewable and metrics values sent by
        // startMraidBridge, with no later updates.
        if (placementType == MraidPlacementType.Interstitial) return

        /**
         * Listen for visibility changes and send new values to mraid bridge
         */
        visualMetricsTracker.visibilityEvent
            .onEach { isVisible -> mraidBridge.sendMraidIsViewable(isVisible) }
            .launchIn(scope)

        /**
         * Listen for screen metrics changes and send new values to mraid bridge
         */
        visualMetricsTracker.screenMetricsEvent
            .onEach { event -> mraidBridge.sendMraidScreenMetrics(event.value) }
            .launchIn(scope)
    }

    /**
     * Send required Mraid info to the Mraid bridge and start listening to Mraid js commands:
     *  - Send that none of the optional Mraid features is supported
     *  - Send placement type
     *  - Send initial is viewable value
     *  - Send initial screen metrics
     *  - Send initial view state
     *  - Start listening to all things Mraid js and send events to the correct handlers
     *  - Fire 'mraid ready' event to inform Mraid bridge that we can now start communicating
     */
    private fun startMraidBridge() {
        // The placement, viewability, metrics and state are all sent before the ready event, so
        // the creative sees complete values once it is told the bridge is ready.
        mraidBridge.sendMraidSupports(false, false, false, false, false)
        mraidBridge.sendMraidPlacementType(placementType)
        mraidBridge.sendMraidIsViewable(true)
        mraidBridge.sendMraidScreenMetrics(visualMetricsTracker.screenMetrics())
        setMraidViewState(MraidViewState.Default)

        // Listeners are started before the ready event so commands the creative sends in response
        // to it are not missed. Those of an earlier load are cancelled first, so each command is
        // handled once.
        scope.coroutineContext.cancelChildren()
        startListeningToMraidJsCommands()
        startListeningToVisualMetricsChanges()

        mraidBridge.sendMraidReady()
    }

    /* PUBLIC METHODS */

    fun adView(): FrameLayout = adViewContainer

    override fun destroy() {
        // Collectors are cancelled before the WebView is destroyed so no command or metrics
        // handler touches it afterwards.
        scope.cancel()
        visualMetricsTracker.destroy()
        mraidWebView?.destroy()
        // Clearing the reference makes later expand or resize commands report an error instead of
        // acting on a destroyed view.
        mraidWebView = null
        mraidBridge.destroy()
    }

    /**
     * Content that is an http URL is loaded by URL; anything else is treated as raw HTML markup.
     */
    suspend fun load(content: String) {
        if (content.isHttpUrl()) loadUrlContent(content) else loadHtmlContent(content)
    }

    fun setExternalUrlRedirectionEnabled(enabled: Boolean) {
        externalUrlRedirectionEnabled = enabled
    }

    fun show() {
        // A load that has not finished yet (null result) still counts as visible; only a reported
        // failure keeps the ad hidden.
        setAdViewVisibility(loadResult !is Result.Failure)
    }
}
