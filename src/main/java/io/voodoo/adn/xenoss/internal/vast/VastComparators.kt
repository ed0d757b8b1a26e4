/*
 * Ranks VAST creatives so the best one for an ad view can be picked. Icons are ordered only by
 * resource type: Static, then Html, then IFrame. Media files and companions are scored pairwise
 * instead. Each criterion turns two signed deviations, or two flags, into a pair of win flags, and
 * each criterion won adds one point to that side. Deviations are measured against the target view
 * size and, for media files, against a target file size estimated from bitrate and ad duration; a
 * missing or zero input gives no deviation, which loses to any known one.
 */
package io.voodoo.adn.xenoss.internal.vast

import io.voodoo.adn.xenoss.internal.vast.model.Companion
import io.voodoo.adn.xenoss.internal.vast.model.Icon
import io.voodoo.adn.xenoss.internal.vast.model.MediaFile
import io.voodoo.adn.xenoss.internal.vast.model.VastResource

import kotlin.math.absoluteValue

internal val VastResourceComparatorBestFirst: Comparator<VastResource> =
    compareByDescending(VastResource::cmpValue)

/**
 * Icons are compared by their resource alone, so two icons whose resources are of the same type
 * compare equal.
 */
internal val IconComparatorBestFirst: Comparator<Icon> =
    compareBy(VastResourceComparatorBestFirst, Icon::resource)

internal fun getCompanionComparatorBestFirst(
    targetWidthPx: Int?,
    targetHeightPx: Int?,
): Comparator<Companion> = CompanionComparatorBestFirst(targetWidthPx, targetHeightPx)

internal fun getMediaFileComparatorBestFirst(
    targetFileSizeInMegabytes: Double,
    adDurationMillis: Long?,
    targetWidthPx: Int?,
    targetHeightPx: Int?,
): Comparator<MediaFile> =
    MediaFileComparatorBestFirst(
        targetFileSizeInMegabytes = targetFileSizeInMegabytes,
        adDurationMillis = adDurationMillis,
        targetWidthPx = targetWidthPx,
        targetHeightPx = targetHeightPx,
    )

/**
 * Both files can win the same criterion, so each score is an independent count from 0 to 3 rather
 * than a zero-sum result. If neither file has dimensions and no duration is given, the result is 0
 * to 0.
 */
internal fun compareMediaFiles(
    mf1: MediaFile,
    mf2: MediaFile,
    targetFileSizeInMegabytes: Double,
    adDurationMillis: Long? = null,
    targetWidthPx: Int? = null,
    targetHeightPx: Int? = null,
): Pair<Int, Int> {
    var mf1Score = 0
    var mf2Score = 0

    // This local extension applies one criterion's win flags directly to the enclosing counters.
    fun Pair<Boolean, Boolean>.incScoreIfWon() {
        if (first) mf1Score++
        if (second) mf2Score++
    }

    // 1. Less resolution difference between asset size and ad view size
    compareByArea(mf1, mf2, targetWidthPx, targetHeightPx).incScoreIfWon()

    // 2. Same orientation as ad view size
    compareByAspectRatio(mf1, mf2, targetWidthPx, targetHeightPx).incScoreIfWon()

    // 3. File size closest to the target file size
    compareByFileSize(mf1, mf2, targetFileSizeInMegabytes, adDurationMillis).incScoreIfWon()

    return mf1Score to mf2Score
}

/**
 * Scoring matches compareMediaFiles, except that the file-size criterion is replaced by a check
 * for a Static resource.
 */
internal fun compareCompanions(
    c1: Companion,
    c2: Companion,
    targetWidthPx: Int? = null,
    targetHeightPx: Int? = null,
): Pair<Int, Int> {
    var c1Score = 0
    var c2Score = 0

    fun Pair<Boolean, Boolean>.incScoreIfWon() {
        if (first) c1Score++
        if (second) c2Score++
    }

    // 1. Less resolution difference between companion size and ad view size
    compareByArea(c1, c2, targetWidthPx, targetHeightPx).incScoreIfWon()

    // 2. Same orientation as ad view size
    compareByAspectRatio(c1, c2, targetWidthPx, targetHeightPx).incScoreIfWon()

    // 3. Other than IFRAME/HTML resource
    compareByAvailableVastResources(c1, c2).incScoreIfWon()

    return c1Score to c2Score
}

/**
 * Both deviations share one target and one duration, so when there is no duration both are null
 * and neither file wins.
 */
private fun compareByFileSize(
    mf1: MediaFile,
    mf2: MediaFile,
    targetFileSizeInMegabytes: Double,
    adDurationMillis: Long?,
): Pair<Boolean, Boolean> {
    val mf1Coef = calculateFileSizeDeviation(mf1, targetFileSizeInMegabytes, adDurationMillis)
    val mf2Coef = calculateFileSizeDeviation(mf2, targetFileSizeInMegabytes, adDurationMillis)

    return commonCoefficientComparator(mf1Coef, mf2Coef)
}

private fun compareByArea(
    c1: Companion,
    c2: Companion,
    targetWidthPx: Int?,
    targetHeightPx: Int?,
): Pair<Boolean, Boolean> {
    val mf1Coef = calculateAreaDeviation(c1.widthPx, c1.heightPx, targetWidthPx, targetHeightPx)
    val mf2Coef = calculateAreaDeviation(c2.widthPx, c2.heightPx, targetWidthPx, targetHeightPx)

    return commonCoefficientComparator(mf1Coef, mf2Coef)
}

private fun compareByArea(
    mf1: MediaFile,
    mf2: MediaFile,
    targetWidthPx: Int?,
    targetHeightPx: Int?,
): Pair<Boolean, Boolean> {
    val mf1Coef = calculateAreaDeviation(mf1.widthPx, mf1.heightPx, targetWidthPx, targetHeightPx)
    val mf2Coef = calculateAreaDeviation(mf2.widthPx, mf2.heightPx, targetWidthPx, targetHeightPx)

    return commonCoefficientComparator(mf1Coef, mf2Coef)
}

/**
 * Width-to-height ratios favour shape over size: a 320x180 companion matches a 1280x720 target
 * exactly.
 */
private fun compareByAspectRatio(
    c1: Companion,
    c2: Companion,
    targetWidthPx: Int?,
    targetHeightPx: Int?,
): Pair<Boolean, Boolean> {
    val mf1Coef =
        calculateAspectRatioDeviation(c1.widthPx, c1.heightPx, targetWidthPx, targetHeightPx)
    val mf2Coef =
        calculateAspectRatioDeviation(c2.widthPx, c2.heightPx, targetWidthPx, targetHeightPx)

    return commonCoefficientComparator(mf1Coef, mf2Coef)
}

private fun compareByAspectRatio(
    mf1: MediaFile,
    mf2: MediaFile,
    targetWidthPx: Int?,
    targetHeightPx: Int?,
): Pair<Boolean, Boolean> {
    val mf1Coef =
        calculateAspectRatioDeviation(mf1.widthPx, mf1.heightPx, targetWidthPx, targetHeightPx)
    val mf2Coef =
        calculateAspectRatioDeviation(mf2.widthPx, mf2.heightPx, targetWidthPx, targetHeightPx)

    return commonCoefficientComparator(mf1Coef, mf2Coef)
}

/**
 * A companion wins if any of its resources is Static, so when both have one, or neither does, the
 * flags are equal.
 */
private fun compareByAvailableVastResources(c1: Companion, c2: Companion): Pair<Boolean, Boolean> {
    val hasStaticResource = { resource: VastResource -> resource is VastResource.Static }
    return (c1.resources.firstOrNull(hasStaticResource) != null) to
        (c2.resources.firstOrNull(hasStaticResource) != null)
}

// The smaller absolute deviation wins; with equal magnitudes, a negative deviation wins.
private fun commonCoefficientComparator(
    mf1Coef: Double?,
    mf2Coef: Double?,
): Pair<Boolean, Boolean> {
    // A known deviation beats an unknown one, two unknowns both lose, and exactly equal values
    // both win. For example, -100 against 50 goes to the second on magnitude, while -50 against 50
    // goes to the first by the sign rule.
    return when {
        mf1Coef == null || mf2Coef == null -> (mf1Coef != null) to (mf2Coef != null)
        mf1Coef == mf2Coef -> true to true
        mf1Coef.absoluteValue != mf2Coef.absoluteValue ->
            if (mf1Coef.absoluteValue < mf2Coef.absoluteValue) {
                true to false
            } else {
                false to true
            }
        else -> (mf1Coef < 0) to (mf2Coef < 0)
    }
}

private fun calculateFileSizeDeviation(
    mediaFile: MediaFile,
    targetFileSizeInMegabytes: Double,
    adDurationMillis: Long?,
): Double? {
    // The deviation is signed: a file estimated larger than the target is positive and a smaller
    // one is negative, so the smaller file wins a magnitude tie.
    return calculateFileSizeInMegabytes(mediaFile, adDurationMillis)?.let {
        it - targetFileSizeInMegabytes
    }
}

private fun calculateAreaDeviation(
    widthPx: Int?,
    heightPx: Int?,
    targetWidthPx: Int?,
    targetHeightPx: Int?,
): Double? {
    // A zero dimension counts as unknown, so that item cannot win on this criterion against one
    // with real dimensions.
    return if (
        widthPx != null &&
            widthPx != 0 &&
            heightPx != null &&
            heightPx != 0 &&
            targetWidthPx != null &&
            targetWidthPx != 0 &&
            targetHeightPx != null &&
            targetHeightPx != 0
    ) {
        // Each product is formed in Double, so large dimensions cannot overflow Int. Example:
        // 640x360 against a 1280x720 target gives 230400 - 921600 = -691200.
        widthPx.toDouble() * heightPx - targetWidthPx * targetHeightPx.toDouble()
    } else {
        null
    }
}

private fun calculateAspectRatioDeviation(
    widthPx: Int?,
    heightPx: Int?,
    targetWidthPx: Int?,
    targetHeightPx: Int?,
): Double? {
    return if (
        widthPx != null &&
            widthPx != 0 &&
            heightPx != null &&
            heightPx != 0 &&
            targetWidthPx != null &&
            targetWidthPx != 0 &&
            targetHeightPx != null &&
            targetHeightPx != 0
    ) {
        // Example: a 1920x1080 file against a 1080x1920 view gives about 1.778 - 0.5625 = 1.215,
        // so a portrait file of matching ratio would beat it.
        widthPx / heightPx.toDouble() - targetWidthPx / targetHeightPx.toDouble()
    } else {
        null
    }
}

private fun calculateFileSizeInMegabytes(
    mediaFile: MediaFile,
    adDurationMillis: Long?,
): Double? {
    // Without a duration no size can be estimated, so file size then never separates two files.
    return if (adDurationMillis == null) {
        null
    } else {
        // Bitrate is treated as kilobits per second: dividing by 8 * 1024 gives megabytes per
        // second, which is then multiplied by the duration in seconds. Example: 2048 over 30000 ms
        // gives 0.25 * 30 = 7.5.
        val bitrate = mediaFile.bitrate
        val maxBitrate = mediaFile.maxBitrate
        val minBitrate = mediaFile.minBitrate
        // An exact bitrate is preferred; otherwise the midpoint of the max and min bitrates is
        // used, and with neither the size is unknown.
        when {
            bitrate != null -> bitrate.toDouble()
            maxBitrate != null && minBitrate != null ->
                (maxBitrate + minBitrate).toDouble() / 2
            else -> null
        }
            ?.let { bitrate -> bitrate / (8 * 1024) * (adDurationMillis.toDouble() / 1000) }
    }
}

/**
 * A higher value means a preferred type, because VastResourceComparatorBestFirst sorts on this
 * value in descending order.
 */
private val VastResource.cmpValue: Int
    get() =
        when (this) {
            is VastResource.Static -> 3
            is VastResource.Html -> 2
            is VastResource.IFrame -> 1
        }
