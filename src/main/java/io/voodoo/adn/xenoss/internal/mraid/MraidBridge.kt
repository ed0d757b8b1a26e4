package io.voodoo.adn.xenoss.internal.mraid

import android.net.Uri
import io.voodoo.adn.xenoss.Destroyable
import io.voodoo.adn.xenoss.internal.mraid.model.MraidPlacementType
import io.voodoo.adn.xenoss.internal.mraid.model.MraidScreenMetrics
import io.voodoo.adn.xenoss.internal.mraid.model.MraidViewState
import io.voodoo.adn.xenoss.internal.mraid.utils.MraidJsCommand
import io.voodoo.adn.xenoss.internal.mraid.utils.MraidJsCommandListener
import io.voodoo.adn.xenoss.internal.mraid.utils.MraidWebView
import io.voodoo.adn.xenoss.internal.utils.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import org.json.JSONObject

internal fun mraidBridge(): MraidBridge = MraidBridge()

/**
 * Both ends of the MRAID conversation: the creative's commands arrive as mraid://<command>?<params>
 * navigations and come out of [mraidJsCommands]; each send* call runs a function of
 * adn.mraid.js's `mraidbridge` object in the page.
 */
internal class MraidBridge : MraidJsCommandListener, Destroyable {
    private var webView: MraidWebView? = null

    private val _mraidJsCommands = MutableSharedFlow<MraidJsCommand>(extraBufferCapacity = COMMANDS_BUFFER)
    val mraidJsCommands: Flow<MraidJsCommand> = _mraidJsCommands

    fun attachView(view: MraidWebView) {
        webView = view
        view.setMraidJsCommandListener(this)
    }

    /**
     * Returns true when the url is a known MRAID command and it was queued on [mraidJsCommands].
     * Returns false for any other url, or when the command buffer is full. The WebView client
     * ignores this result and blocks every url either way.
     */
    override fun handleMraidUrlLoading(url: String): Boolean {
        val command = runCatching { MraidJsCommand.from(Uri.parse(url)) }.getOrNull() ?: return false
        return _mraidJsCommands.tryEmit(command)
    }

    suspend fun loadHtmlContent(html: String): Result<Unit, String> =
        webView?.loadContentHtml(html) ?: Result.Failure(NO_VIEW)

    suspend fun loadUrlContent(url: String): Result<Unit, String> =
        webView?.loadContentUrl(url) ?: Result.Failure(NO_VIEW)

    fun sendMraidError(command: MraidJsCommand, msg: String) =
        call("fireErrorEvent", JSONObject.quote(msg), JSONObject.quote(command.commandString))

    fun sendMraidViewState(state: MraidViewState) = call("setState", JSONObject.quote(state.value))

    fun sendMraidIsViewable(isViewable: Boolean) = call("setIsViewable", isViewable.toString())

    fun sendMraidScreenMetrics(metrics: MraidScreenMetrics) = with(metrics) {
        call("setScreenMetrics", "$screenWidth", "$screenHeight", "$maxWidth", "$maxHeight", "$x", "$y", "$width", "$height")
    }

    fun sendMraidSupports(sms: Boolean, tel: Boolean, calendar: Boolean, storePicture: Boolean, inlineVideo: Boolean) =
        call("setSupports", "$sms", "$tel", "$calendar", "$storePicture", "$inlineVideo")

    fun sendMraidPlacementType(placementType: MraidPlacementType) =
        call("setPlacementType", JSONObject.quote(placementType.value))

    fun sendMraidReady() = call("notifyReady")

    override fun destroy() {
        webView = null
    }

    private fun call(function: String, vararg arguments: String) {
        webView?.evaluateJavascript("mraidbridge.$function(${arguments.joinToString(",")});", null)
    }

    private companion object {
        const val NO_VIEW = "No MRAID WebView"
        const val COMMANDS_BUFFER = 16
    }
}
