package io.voodoo.adn.xenoss.internal.vast

import android.net.Uri
import io.voodoo.adn.xenoss.CoreSdk
import io.voodoo.adn.xenoss.internal.vast.model.VastError
import java.util.Locale
import kotlin.random.Random

/**
 * Requests VAST tracking URLs, with their macros filled.
 */
internal interface VastTracker {
    fun track(urls: List<String>, error: VastError?, contentPlayHead: Int?, assetUri: String?)
}

/**
 * The tracker that [CoreSdk.init] created.
 */
internal fun VastTracker(): VastTracker = CoreSdk.vastTracker

/**
 * An 8-digit random number, as the [CACHEBUSTING] macro asks.
 */
internal fun createCacheBustingString(): String = Random.nextInt(10_000_000, 100_000_000).toString()

/**
 * Fills [ERRORCODE], [CONTENTPLAYHEAD] (HH:MM:SS.mmm), [ASSETURI] (URL-encoded) and [CACHEBUSTING];
 * a macro without a value is left as it is.
 */
internal fun substituteMacroses(
    urlTemplate: String,
    errorCode: Int?,
    contentPlayheadMillis: Int?,
    assetUri: String?,
    cacheBusting: String,
): String {
    var url = urlTemplate.replace("[CACHEBUSTING]", cacheBusting)
    errorCode?.let { url = url.replace("[ERRORCODE]", it.toString()) }
    contentPlayheadMillis?.let { url = url.replace("[CONTENTPLAYHEAD]", formatPlayhead(it)) }
    assetUri?.let { url = url.replace("[ASSETURI]", Uri.encode(it)) }
    return url
}

private fun formatPlayhead(millis: Int): String = String.format(
    Locale.US, "%02d:%02d:%02d.%03d",
    millis / 3_600_000, millis / 60_000 % 60, millis / 1000 % 60, millis % 1000,
)
