/*
 * Tracks a WebView showing a static ad and exposes its state as flows. A page counts as loaded
 * only when it finishes at full progress, and any load error or renderer loss sets an error flag
 * that nothing resets. Intercepted web or store links are emitted as clickthrough urls, launched
 * in the given scope because emit suspends.
 */
package io.voodoo.adn.xenoss.internal.staticad

import android.graphics.Bitmap
import android.util.Log
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import androidx.webkit.WebViewClientCompat
import io.embrace.android.embracesdk.WebViewClientSwazzledHooks
import io.voodoo.adn.xenoss.internal.utils.isAppStoreUrl
import io.voodoo.adn.xenoss.internal.utils.isHttpUrl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class WebViewClientImpl(private val scope: CoroutineScope) : WebViewClientCompat() {

    private val _isLoaded = MutableStateFlow(false)
    val isLoaded: StateFlow<Boolean> = _isLoaded

    private val _hasUnrecoverableError = MutableStateFlow(false)
    val hasUnrecoverableError: StateFlow<Boolean> = _hasUnrecoverableError

    /**
     * With no replay or buffer, emit suspends until every collector takes the url, and a url sent
     * with no collector is lost.
     */
    private val _clickthroughEvent = MutableSharedFlow<String>()
    val clickthroughEvent: SharedFlow<String> = _clickthroughEvent

    private fun handleError() {
        _hasUnrecoverableError.value = true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // A finish below 100 percent progress, or a null view, leaves isLoaded false.
        if (view?.progress == 100) {
            _isLoaded.value = true
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        WebViewClientSwazzledHooks._preOnPageStarted(view, url, favicon)
        super.onPageStarted(view, url, favicon)
    }

    @Deprecated("Deprecated in Android API 23")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        handleError()
        Log.e(TAG, "onReceivedError $description")
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        handleError()
        Log.e(TAG, "onRenderProcessGone")
        // Returning true keeps the app process alive after the renderer dies, but this WebView
        // must not be used again.
        return true
    }

    // Every navigation is blocked; web and store links are reported, with their url, as a clickthrough instead.
    @Deprecated("Deprecated in Android API 24")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url.isHttpUrl() || url.isAppStoreUrl()) {
            scope.launch { _clickthroughEvent.emit(url.orEmpty()) }
        }
        return true
    }

    companion object {
        private const val TAG = "WebViewClientImpl"
    }
}
