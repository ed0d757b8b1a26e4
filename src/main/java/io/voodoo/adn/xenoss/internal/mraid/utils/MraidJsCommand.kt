/*
 * Turns a URI raised by ad JavaScript into a typed command object, or null when it can't be
 * understood. from checks isMraid, flattens the query string into a map, then picks a builder by
 * the URI host, and each builder reads its own keys from that map. The resize, playVideo and
 * setOrientationProperties builders return null on missing or malformed values. The open and
 * expand builders always yield a command, whose uri is null when url is absent or fails to parse.
 */
package io.voodoo.adn.xenoss.internal.mraid.utils

import android.net.Uri
import android.text.TextUtils
import io.voodoo.adn.xenoss.internal.mraid.model.MraidOrientation
import io.voodoo.adn.xenoss.internal.utils.isMraid

/**
 * Each subtype passes the same name that, as the URI host, selects it in from.
 */
internal sealed class MraidJsCommand(val commandString: String) {

    /**
     * tryCreateResize only builds this with width and height in 0..100000 and offsets in
     * -100000..100000.
     */
    class Resize(
        val widthDp: Int,
        val heightDp: Int,
        val offsetX: Int,
        val offsetY: Int,
        val allowOffscreen: Boolean,
    ) : MraidJsCommand("resize")

    object Close : MraidJsCommand("close")

    class Open(val uri: Uri?) : MraidJsCommand("open")

    class Expand(val uri: Uri?) : MraidJsCommand("expand")

    class PlayVideo(val uri: Uri) : MraidJsCommand("playVideo")

    class SetOrientationProperties(
        val allowOrientationChange: Boolean,
        val forceOrientation: MraidOrientation,
    ) : MraidJsCommand("setOrientationProperties")

    companion object {

        private const val RESIZE = "resize"
        private const val CLOSE = "close"
        private const val OPEN = "open"
        private const val EXPAND = "expand"
        private const val PLAY_VIDEO = "playVideo"
        private const val SET_ORIENTATION_PROPERTIES = "setOrientationProperties"

        /**
         * A value outside min..max throws IllegalArgumentException, which runCatching in
         * tryCreateResize turns into a null command; for example, width=-1 drops the whole resize.
         */
        private fun checkRange(value: Int, min: Int, max: Int = 100_000): Int {
            require(value in min..max) { "Integer parameter out of range: $value" }

            return value
        }

        // Repeated query parameters are joined into one comma-separated value.
        private fun getQueryParams(uri: Uri): Map<String, String> =
            uri.queryParameterNames.associateWith { param ->
                uri.getQueryParameters(param).let { parameters ->
                    TextUtils.join(",", parameters)
                }
            }

        /**
         * Only exact lowercase "true" and "false" match, so "True" or "1" gives null, which Resize
         * then treats as allowOffscreen true.
         */
        private fun parseBoolean(input: String?): Boolean? = when (input) {
            "true" -> true
            "false" -> false
            else -> null
        }

        /**
         * A missing key throws IllegalArgumentException and "12.5" or "abc" throws
         * NumberFormatException, and both end as a null Resize.
         */
        private fun parseSize(string: String?): Int =
            requireNotNull(string) { "Integer parameter is null" }.toInt(10)

        private fun tryCreateResize(queryParams: Map<String, String>) = runCatching {
            Resize(
                widthDp = checkRange(parseSize(queryParams["width"]), min = 0),
                heightDp = checkRange(parseSize(queryParams["height"]), min = 0),
                offsetX = checkRange(parseSize(queryParams["offsetX"]), min = -100_000),
                offsetY = checkRange(parseSize(queryParams["offsetY"]), min = -100_000),
                allowOffscreen = parseBoolean(queryParams["allowOffscreen"]) ?: true,
            )
        }.getOrNull()

        private fun tryCreateOpen(queryParams: Map<String, String>): Open =
            Open(queryParams["url"]?.let { runCatching { Uri.parse(it) }.getOrNull() })

        private fun tryCreateExpand(queryParams: Map<String, String>): Expand =
            Expand(queryParams["url"]?.let { runCatching { Uri.parse(it) }.getOrNull() })

        /**
         * Reads the key "uri", not "url" as open and expand do, and a missing key yields no
         * command at all.
         */
        private fun tryCreatePlayVideo(queryParams: Map<String, String>): PlayVideo? =
            queryParams["uri"]?.let { url ->
                runCatching { Uri.parse(url) }.getOrNull()?.let(::PlayVideo)
            }

        private fun tryCreateSetOrientationProperties(
            queryParams: Map<String, String>,
        ): SetOrientationProperties? {
            // toBooleanStrictOrNull accepts only "true" or "false", so any other value or a
            // missing key drops the command.
            val allowOrientationChange = queryParams["allowOrientationChange"]
                ?.toBooleanStrictOrNull() ?: return null

            // A null result from MraidOrientation.from also drops the command.
            val forceOrientation = MraidOrientation.from(queryParams["forceOrientation"]) ?: return null

            return SetOrientationProperties(allowOrientationChange, forceOrientation)
        }

        fun from(uri: Uri): MraidJsCommand? {

            if (!uri.isMraid()) {
                return null
            }

            val queryParams = getQueryParams(uri)
            val host = uri.host ?: return null
            // Matching is case-sensitive, so a host of "Close" falls through to null.
            return when (host) {
                RESIZE -> tryCreateResize(queryParams)
                CLOSE -> Close
                OPEN -> tryCreateOpen(queryParams)
                EXPAND -> tryCreateExpand(queryParams)
                PLAY_VIDEO -> tryCreatePlayVideo(queryParams)
                SET_ORIENTATION_PROPERTIES -> tryCreateSetOrientationProperties(queryParams)
                else -> null
            }
        }
    }
}
