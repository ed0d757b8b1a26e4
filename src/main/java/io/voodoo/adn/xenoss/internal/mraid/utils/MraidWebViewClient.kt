/*
 * Forwards page start, page finish, load errors and render process loss from the web view to a
 * WebClientListener, which turns them into a load outcome. Every resource request goes through an
 * asset loader. Before that, any URL ending in mraid.js is rewritten to the bundled script on the
 * loader's domain, so creatives get the local copy. Requests the loader does not serve fall
 * through to the web view's normal loading.
 */
package io.voodoo.adn.xenoss.internal.mraid.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebResourceErrorCompat
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewClientCompat
import io.embrace.android.embracesdk.WebViewClientSwazzledHooks
import io.voodoo.adn.xenoss.internal.utils.WebClientListener
import io.voodoo.adn.xenoss.internal.utils.errorDesc

internal class MraidWebViewClient(
    context: Context,
    private val listener: WebClientListener,
) : WebViewClientCompat() {


    /**
     * Serves the app assets from the root path of the loader's default domain, the domain
     * resolveMraidJsPath builds, so the rewritten script URL reads assets/adn.mraid.js.
     */
    private val assetLoader = WebViewAssetLoader.Builder()
        .addPathHandler(
            "/",
            WebViewAssetLoader.AssetsPathHandler(context.applicationContext),
        )
        .build()

    // Any request ending in mraid.js is redirected to the bundled mraid script
    // served by the asset loader.
    private fun resolveMraidJsPath(request: WebResourceRequest): Uri {
        val url = request.url?.toString() ?: ""
        // This is a plain suffix match, so a name such as xmraid.js also matches. A URL like
        // mraid.js?v=2 does not, since its query comes after the name.
        return if (url.endsWith(MRAID_JS_MATCHER)) {
            Uri.parse("https://appassets.androidplatform.net/$ASSETS_MRAID_JS")
        } else {
            Uri.parse(url)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Also runs after a failed load; the listener keeps the earlier failure.
        listener.onLoadSuccess()
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        WebViewClientSwazzledHooks._preOnPageStarted(view, url, favicon)
        super.onPageStarted(view, url, favicon)
        listener.onLoadStarted()
    }

    /**
     * Reports the loading error to the listener and logs it.
     */
    @Deprecated("Deprecated in Android API 23")
    @Suppress("Deprecation")
    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?,
    ) {
        super.onReceivedError(
            view,
            errorCode,
            description,
            failingUrl,
        )
        listener.onLoadError(description)
        Log.e(TAG, "onReceivedError $description")
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceErrorCompat,
    ) {
        super.onReceivedError(view, request, error)
        // This variant also reports failing subresources, so any failed image or script marks the
        // whole load as failed.
        listener.onLoadError(error.errorDesc())
    }

    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?,
    ): Boolean {
        // Ends any pending load wait with a failure.
        listener.onLoadError("WebView will be destroyed")
        Log.e(TAG, "onRenderProcessGone")

        // report the render process loss as handled
        return true
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest,
    ): WebResourceResponse? {
        // Any exception becomes null, and so does any URL outside the asset domain, letting the
        // web view load it normally.
        return runCatching {
            val resourceResponse = assetLoader.shouldInterceptRequest(resolveMraidJsPath(request))
            Log.w(TAG, resourceResponse.toString())
            resourceResponse
        }.getOrNull()
    }

    /**
     * Passes the url to the listener and reports the loading as handled.
     *
     * @param url the url that will be overridden
     * @return true, or false when the url is null
     */
    @Deprecated("Deprecated in Android API 24")
    @Suppress("Deprecation")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url == null) {
            return false
        }
        listener.shouldOverrideUrlLoading(url)
        return true
    }

    companion object {
        private const val TAG = "MraidWebViewClient"

        // bundled mraid script in the app assets
        private const val ASSETS_MRAID_JS = "adn.mraid.js"
        private const val MRAID_JS_MATCHER = "mraid.js"
    }
}
