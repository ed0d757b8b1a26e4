package io.voodoo.adn.xenoss.internal.ui

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView

/**
 * A WebView for ad markup. HTML loads under the asset loader's https origin, so a relative
 * mraid.js request is intercepted and served from the app's assets.
 */
internal open class BaseWebView(context: Context) : WebView(context) {

    @SuppressLint("SetJavaScriptEnabled")
    fun enableJavaScript() {
        settings.javaScriptEnabled = true
    }

    fun setZoomEnabled(enabled: Boolean) {
        settings.setSupportZoom(enabled)
        settings.builtInZoomControls = enabled
        settings.displayZoomControls = false
    }

    fun setAutoPlayMediaEnabled(enabled: Boolean) {
        settings.mediaPlaybackRequiresUserGesture = !enabled
    }

    fun loadDataWithDefaultBaseUrl(html: String) {
        loadDataWithBaseURL(DEFAULT_BASE_URL, html, "text/html", "UTF-8", null)
    }

    private companion object {
        const val DEFAULT_BASE_URL = "https://appassets.androidplatform.net/"
    }
}
