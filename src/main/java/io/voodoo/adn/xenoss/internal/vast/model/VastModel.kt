package io.voodoo.adn.xenoss.internal.vast.model

/**
 * A VAST MediaFile: its URL and the attributes the selection compares.
 */
internal data class MediaFile(
    val url: String,
    val type: String?,
    val delivery: String?,
    val widthPx: Int?,
    val heightPx: Int?,
    val bitrate: Int?,
    val minBitrate: Int?,
    val maxBitrate: Int?,
)

internal data class Companion(
    val widthPx: Int?,
    val heightPx: Int?,
    val resources: List<VastResource>,
    val clickThroughUrl: String?,
    val clickTracking: List<String>,
    val creativeViewTracking: List<String>,
)

internal data class Icon(
    val resource: VastResource,
    val clickThroughUrl: String?,
    val clickTracking: List<String>?,
    val viewTracking: List<String>?,
)

/**
 * What a companion or icon shows: an image or script URL, HTML markup, or a page URL.
 */
internal sealed class VastResource {
    abstract fun content(): String

    data class Static(val url: String, val creativeType: String?) : VastResource() {
        override fun content() = url

        fun isImageResource() = creativeType?.startsWith("image/", ignoreCase = true) == true
    }

    data class Html(val html: String) : VastResource() {
        override fun content() = html
    }

    data class IFrame(val url: String) : VastResource() {
        override fun content() = url
    }
}

/**
 * A progress tracker's offset: a share of the duration, or a time.
 */
internal sealed class Offset {
    data class Percents(val percents: Int) : Offset()
    data class Time(val millis: Int) : Offset()
}

/**
 * [value] is the VAST error code sent in [ERRORCODE].
 */
internal enum class VastError(val value: Int) {
    XmlParseError(100),
    VastSchemaError(101),
    WrapperError(300),
    WrapperLimitReached(302),
    NoAdError(303),
    VastLinearError(400),
    VastFileEmptyUrlError(401),
    VastFileDownloadHttpError(401),
    VastFileDownloadException(402),
    VastNoSupportedMediaError(403),
    VastGetCacheDirectoryError(405),
    VastCompanionError(600),
    VastCompanionFetchError(603),
    UndefinedError(900),
}
