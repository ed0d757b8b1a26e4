package io.voodoo.adn.xenoss.internal.utils

import android.content.Context
import android.webkit.WebSettings

/**
 * This class is used to return a web browser user agent using the [WebSettings.getDefaultUserAgent]
 */
internal class WebBrowserUserAgentService(val context: Context) : UserAgentService {
    /**
     * Computed once on first invoke(); any exception from WebSettings falls back to the fixed
     * string below.
     */
    private val ua: String by lazy {
        val default =
            "Mozilla/5.0 (Linux; Android 12; Pixel 6 Build/SD1A.210817.023; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/94.0.4606.71 Mobile Safari/537.36"
        try {
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            default
        }
    }

    override fun invoke(): String {
        return ua
    }
}
