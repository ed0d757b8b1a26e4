package io.voodoo.adn.xenoss.internal.utils

internal interface ScreenService {
    suspend operator fun invoke(): ScreenData
}

internal data class ScreenData(
    val pixelWidth: Int,
    val pixelHeight: Int,
    val dpWidth: Int,
    val dpHeight: Int,
)

internal interface UserAgentService {
    operator fun invoke(): String
}

/**
 * What a WebView client reports of its page loads and navigations.
 */
internal interface WebClientListener {
    fun onLoadStarted()
    fun onLoadSuccess()
    fun onLoadError(error: String?)
    fun shouldOverrideUrlLoading(url: String): Boolean
}
