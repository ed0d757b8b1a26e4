/*
 * Wraps a transparent, JavaScript-enabled web view whose load functions switch to the main thread,
 * start a load and suspend until its outcome is known. The outcome lives in a nullable state flow.
 * The attached client's page callbacks write to it through the listener methods here, and the load
 * functions wait for its first non-null value. Navigations the client intercepts go to an optional
 * MRAID command listener.
 */
package io.voodoo.adn.xenoss.internal.mraid.utils

import android.content.Context
import android.graphics.Color
import android.webkit.WebView
import io.voodoo.adn.xenoss.internal.ui.BaseWebView
import io.voodoo.adn.xenoss.internal.utils.Result
import io.voodoo.adn.xenoss.internal.utils.WebClientListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

internal class MraidWebView(context: Context) : BaseWebView(context), WebClientListener {

    private val mraidWebClient = MraidWebViewClient(context, this)
    private var mraidJsCommandListener: MraidJsCommandListener? = null
    /**
     * Null means the current load has no outcome yet; Success or Failure ends the wait.
     */
    private val loadResult = MutableStateFlow<Result<Unit, String>?>(null)

    init {
        WebView.setWebContentsDebuggingEnabled(false)

        enableJavaScript()
        setZoomEnabled(false)

        // allow auto-play on media elements
        setAutoPlayMediaEnabled(true)
        // The client calls back into this view as its WebClientListener, which is what fills
        // loadResult.
        setWebViewClient(mraidWebClient)

        // set transparent background
        setBackgroundColor(Color.TRANSPARENT)
    }

    // waits for the first non-null load result
    private suspend fun observeLoadResult(): Result<Unit, String> {
        return loadResult.filterNotNull().first()
    }

    suspend fun loadContentHtml(html: String) = coroutineScope {
        // run on the main thread
        withContext(Dispatchers.Main) {
            // An earlier load's outcome is cleared so this call waits for its own.
            loadResult.value = null
            loadDataWithDefaultBaseUrl(html)
            // Suspends until a callback sets a result; if neither a finish nor an error is
            // reported, it never returns.
            observeLoadResult()
        }
    }

    suspend fun loadContentUrl(url: String) = coroutineScope {
        // run on the main thread
        withContext(Dispatchers.Main) {
            loadResult.value = null
            loadUrl(url)
            observeLoadResult()
        }
    }

    override fun onLoadError(error: String?) {
        loadResult.value = Result.Failure("WebviewError: $error")
    }

    override fun onLoadStarted() {
        // A new page start wipes any earlier outcome, including a failure.
        loadResult.value = null
    }

    override fun onLoadSuccess() {
        // Keeps an error already recorded for this load, so a page finish that follows it still
        // yields Failure.
        if (loadResult.value !is Result.Failure) {
            loadResult.value = Result.Success(Unit)
        }
    }

    fun setMraidJsCommandListener(listener: MraidJsCommandListener) {
        mraidJsCommandListener = listener
    }

    // Listener for url loading in the webview
    override fun shouldOverrideUrlLoading(url: String): Boolean {
        return if (mraidJsCommandListener != null) {
            mraidJsCommandListener!!.handleMraidUrlLoading(url)
        } else {
            false
        }
    }
}
