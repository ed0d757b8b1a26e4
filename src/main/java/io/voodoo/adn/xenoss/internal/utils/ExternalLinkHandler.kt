/*
 * Defines the link-opening contract and a factory that returns the default implementation. It also
 * provides URI classification helpers that decide how ad links are treated.
 */
package io.voodoo.adn.xenoss.internal.utils

import android.content.Context
import android.net.Uri

private const val HTTP = "http"
private const val HTTPS = "https"
private const val MARKET = "market"
private const val PLAY_GOOGLE_COM = "play.google.com"
private const val MARKET_ANDROID_COM = "market.android.com"

/**
 * Opens ad links outside the app.
 */
interface ExternalLinkHandler {
    fun open(uri: Uri): Boolean
    fun open(url: String): Boolean
}

fun ExternalLinkHandler(context: Context): ExternalLinkHandler = ExternalLinkHandlerImpl(context)
fun Uri.isAdn() = scheme == "adn"

fun Uri.isMraid() = scheme == "mraid"

fun Uri.isExternalUrl() = isHttpUrl() || isAppStoreUrl()

fun Uri.isHttpUrl() = scheme == HTTP || scheme == HTTPS

/**
 * Null or unparseable strings count as neither HTTP nor app-store links.
 */
fun String?.isHttpUrl() = toUri()?.isHttpUrl() ?: false

/**
 * Store links match by host under any scheme, or by the market scheme with any host.
 */
fun Uri.isAppStoreUrl() = host == PLAY_GOOGLE_COM || host == MARKET_ANDROID_COM || scheme == MARKET

fun String?.isAppStoreUrl() = toUri()?.isAppStoreUrl() ?: false

fun String?.toUri(): Uri? = try {
    this?.let {
        Uri.parse(it)
    }
} catch (t: Throwable) {
    null
}
