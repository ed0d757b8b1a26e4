package io.voodoo.adn.xenoss.internal.vast

import io.voodoo.adn.xenoss.internal.vast.model.MediaFile

/**
 * MediaFileComparatorBestFirst is a comparator that sorts MediaFile instances
 * from best to worst based on the compareMediaFiles function
 *
 * @param targetFileSizeInMegabytes represents the desired file size in megabytes
 * @param adDurationMillis represents the ad duration in milliseconds
 * @param targetWidthPx represents the desired file width in pixels
 * @param targetHeightPx represents the desired file height in pixels
 */
internal class MediaFileComparatorBestFirst(
    private val targetFileSizeInMegabytes: Double,
    private val adDurationMillis: Long? = null,
    private val targetWidthPx: Int? = null,
    private val targetHeightPx: Int? = null
) : Comparator<MediaFile> {

    override fun compare(mf1: MediaFile, mf2: MediaFile): Int =
        // compareMediaFiles returns a pair of scores where higher is better,
        // so we invert the values below to get higher up
        // ranked on top of the list
        compareMediaFiles(
            mf1 = mf1,
            mf2 = mf2,
            targetFileSizeInMegabytes = targetFileSizeInMegabytes,
            adDurationMillis = adDurationMillis,
            targetWidthPx = targetWidthPx,
            targetHeightPx = targetHeightPx
        ).run {
            // A pair of (0.8, 0.5) gives 0.5.compareTo(0.8) < 0, so mf1 sorts ahead of mf2. Equal
            // scores return 0, and a stable sort such as sortedWith keeps their input order.
            this.second.compareTo(this.first)
        }
}
