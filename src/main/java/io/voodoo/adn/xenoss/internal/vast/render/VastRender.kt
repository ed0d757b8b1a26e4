/*
 * Data the VAST screen consumes once an ad is ready. An Ad bundles one Linear (the video and its
 * trackers), an optional Companion and the ad-level impression and error URLs. LinearTracking
 * holds one URL list per player event, and each progress tracker pairs a URL with an Offset,
 * either a share of the duration or a time. PlaybackProgress is either a running position or a
 * finished state, and both carry the total duration.
 */
package io.voodoo.adn.xenoss.internal.vast.render

import io.voodoo.adn.xenoss.internal.vast.model.Icon
import io.voodoo.adn.xenoss.internal.vast.model.Offset
import io.voodoo.adn.xenoss.internal.vast.model.VastResource
import java.io.File

/**
 * A VAST ad ready to show: its video, already downloaded, and its optional end card.
 */
internal data class Ad(
    val linear: Linear,
    val companion: Companion?,
    val impressionTracking: List<String>,
    val errorTracking: List<String>,
)

/**
 * localMediaResource is the file that plays, while networkMediaResource keeps the remote URL and
 * may be null; the icon is optional.
 */
internal data class Linear(
    val tracking: LinearTracking,
    val networkMediaResource: String?,
    val localMediaResource: File,
    val clickThroughUrl: String?,
    val icon: Icon?,
)

/**
 * Unlike the model Companion, this holds one chosen resource and no size, so any choice between
 * resources has already been made.
 */
internal data class Companion(
    val resource: VastResource,
    val clickThroughUrl: String?,
    val clickTracking: List<String>,
    val creativeViewTracking: List<String>,
)

/**
 * Each list is nullable, so any player event may come without trackers.
 */
internal data class LinearTracking(
    val click: List<String>?,
    val creativeView: List<String>?,
    val start: List<String>?,
    val firstQuartile: List<String>?,
    val midpoint: List<String>?,
    val thirdQuartile: List<String>?,
    val complete: List<String>?,
    val mute: List<String>?,
    val unMute: List<String>?,
    val pause: List<String>?,
    val resume: List<String>?,
    val rewind: List<String>?,
    val skip: List<String>?,
    val closeLinear: List<String>?,
    val progress: List<LinearProgressTracking>?,
)

internal data class LinearProgressTracking(val url: String, val offset: Offset)

internal sealed class PlaybackProgress {
    data class Position(val currentPositionMillis: Long, val totalDurationMillis: Long) : PlaybackProgress()
    /**
     * Finished carries no current position, only the total duration.
     */
    data class Finished(val totalDurationMillis: Long) : PlaybackProgress()
}
