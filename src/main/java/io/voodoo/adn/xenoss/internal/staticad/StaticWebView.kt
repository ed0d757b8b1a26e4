package io.voodoo.adn.xenoss.internal.staticad

import android.content.Context
import io.voodoo.adn.xenoss.internal.ui.BaseWebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * A WebView for plain HTML ads; its client blocks navigation and reports link taps.
 */
internal class StaticWebView(context: Context) : BaseWebView(context) {
    private val scope = CoroutineScope(Dispatchers.Main)

    val client = WebViewClientImpl(scope)

    init {
        enableJavaScript()
        setZoomEnabled(false)
        setAutoPlayMediaEnabled(true)
        webViewClient = client
    }

    /**
     * Suspends until the page has loaded (true) or failed beyond repair (false).
     */
    suspend fun loadHtml(html: String): Boolean = withContext(Dispatchers.Main) {
        loadDataWithDefaultBaseUrl(html)
        combine(client.isLoaded, client.hasUnrecoverableError) { isLoaded, hasError ->
            if (hasError) false else if (isLoaded) true else null
        }.filterNotNull().first()
    }

    override fun destroy() {
        scope.cancel()
        super.destroy()
    }
}
