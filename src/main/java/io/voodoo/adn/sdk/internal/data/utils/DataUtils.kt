/*
 * Small helpers used by the data layer: random identifiers, a UTC timestamp, Base64 encoding of
 * JSON, a per-request timeout and the browser user agent string.
 */
package io.voodoo.adn.sdk.internal.data.utils

import android.content.Context
import android.util.Base64
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.voodoo.adn.xenoss.internal.utils.WebBrowserUserAgentService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import org.json.JSONObject

/**
 * Returns a new random UUID in its standard 36-character text form on each call.
 */
internal fun randomUUID(): String = UUID.randomUUID().toString()

/**
 * The current time in UTC, as ISO 8601 with milliseconds, e.g. 2026-08-01T10:15:30.123Z.
 */
internal fun utcNow(): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(Date())

/**
 * The UTF-8 JSON text in Base64, without line breaks.
 */
internal fun JSONObject.toBase64(): String =
    Base64.encodeToString(toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

/**
 * Sets the timeout for this one request only. It needs the HttpTimeout plugin on the client, which
 * createHttpClient installs.
 */
internal fun HttpRequestBuilder.requestTimeoutMillis(millis: Long) {
    timeout { requestTimeoutMillis = millis }
}

/**
 * Builds a WebBrowserUserAgentService for the context and invokes it at once, so each call makes a
 * new service.
 */
internal fun userAgentString(context: Context): String = WebBrowserUserAgentService(context)()
