/*
 * Turns a linear ad's tracking URL lists into calls on a VastTracker as playback events arrive.
 * The constructor folds the creativeView, start, quartile, complete and progress URLs into two
 * sorted threshold lists, one in milliseconds and one in percent. trackProgress walks each list
 * from a stored cursor, so each threshold URL is sent at most once. Click and close URLs are
 * cleared after their first report, while mute, unmute, pause, resume, rewind and skip URLs are
 * sent on every call. from builds an instance from a LinearTracking.
 */
package io.voodoo.adn.xenoss.internal.vast.render.linear

import io.voodoo.adn.xenoss.internal.vast.VastTracker
import io.voodoo.adn.xenoss.internal.vast.model.Offset
import io.voodoo.adn.xenoss.internal.vast.render.LinearProgressTracking
import io.voodoo.adn.xenoss.internal.vast.render.LinearTracking

/**
 * Each instance creates its own VastTracker unless one is passed in, and every report from this
 * class goes through it.
 */
internal class LinearVastTracker(
    private var click: List<String>?,
    creativeView: List<String>?,
    start: List<String>?,
    firstQuartile: List<String>?,
    midpoint: List<String>?,
    thirdQuartile: List<String>?,
    complete: List<String>?,
    private val mute: List<String>?,
    private val unMute: List<String>?,
    private val pause: List<String>?,
    private val resume: List<String>?,
    private val rewind: List<String>?,
    private val skip: List<String>?,
    private var closeLinear: List<String>?,
    progress: List<LinearProgressTracking>?,
    private val vastTracker: VastTracker = VastTracker()
) {

    companion object {
        /**
         * Arguments are positional, so their order must match the constructor's parameter order;
         * vastTracker is left at its default.
         */
        fun from(linearTracking: LinearTracking): LinearVastTracker = LinearVastTracker(
            linearTracking.click,
            linearTracking.creativeView,
            linearTracking.start,
            linearTracking.firstQuartile,
            linearTracking.midpoint,
            linearTracking.thirdQuartile,
            linearTracking.complete,
            linearTracking.mute,
            linearTracking.unMute,
            linearTracking.pause,
            linearTracking.resume,
            linearTracking.rewind,
            linearTracking.skip,
            linearTracking.closeLinear,
            linearTracking.progress
        )
    }

    /**
     * Cursors holding the index of the first entry not yet sent in each sorted list; they only
     * grow, so a backward seek never re-sends a threshold.
     */
    private var absoluteTrackerItemsHandled = 0
    private var percentageTrackerItemsHandled = 0

    /**
     * Threshold lists sorted in ascending order, fixed after init and read only by trackProgress.
     */
    private val absoluteTrackers: List<AbsoluteProgressTracker>
    private val percentageTrackers: List<PercentageProgressTracker>

    init {
        val absoluteTrackers = mutableListOf<AbsoluteProgressTracker>()
        val percentageTrackers = mutableListOf<PercentageProgressTracker>()

        // creativeView and start URLs get a 0 ms threshold, so they go out on the first
        // trackProgress call with a non-negative position.
        if (creativeView != null) {
            absoluteTrackers.addAll(creativeView.map { AbsoluteProgressTracker(it, 0) })
        }
        if (start != null) {
            absoluteTrackers.addAll(start.map { AbsoluteProgressTracker(it, 0) })
        }
        if (firstQuartile != null) {
            percentageTrackers.addAll(firstQuartile.map { PercentageProgressTracker(it, 25) })
        }
        if (midpoint != null) {
            percentageTrackers.addAll(midpoint.map { PercentageProgressTracker(it, 50) })
        }
        if (thirdQuartile != null) {
            percentageTrackers.addAll(thirdQuartile.map { PercentageProgressTracker(it, 75) })
        }
        if (complete != null) {
            percentageTrackers.addAll(complete.map { PercentageProgressTracker(it, 100) })
        }
        // Each progress entry goes to the list that matches its offset type, keeping its own URL
        // and threshold.
        if (progress != null) {
            progress.forEach { tracking ->
                when (val offset = tracking.offset) {
                    is Offset.Percents -> percentageTrackers.add(PercentageProgressTracker(tracking.url, offset.percents))
                    is Offset.Time -> absoluteTrackers.add(AbsoluteProgressTracker(tracking.url, offset.millis))
                }
            }
        }

        // Sorting is required because trackProgress uses takeWhile and stops at the first entry
        // not yet reached. Without it, a 5000 ms entry stored before a 0 ms entry would hold the 0
        // ms entry back until 5000 ms.
        if (absoluteTrackers.size > 1) absoluteTrackers.sortBy { it.millis }
        this.absoluteTrackers = absoluteTrackers
        if (percentageTrackers.size > 1) percentageTrackers.sortBy { it.percents }
        this.percentageTrackers = percentageTrackers
    }

    fun trackClick(contentPlayHead: Int? = null, assetUri: String? = null) {
        // Copying to a local allows a smart cast on the mutable property, and setting the property
        // to null afterwards makes later calls do nothing.
        val click = this.click
        if (click != null) {
            vastTracker.track(
                click,
                null,
                contentPlayHead = contentPlayHead,
                assetUri = assetUri
            )
            // reported only once
            this.click = null
        }
    }

    fun trackDismiss(contentPlayHead: Int? = null, assetUri: String? = null) {
        val closeLinear = this.closeLinear
        if (closeLinear != null) {
            vastTracker.track(
                closeLinear,
                null,
                contentPlayHead = contentPlayHead,
                assetUri = assetUri
            )
            // reported only once
            this.closeLinear = null
        }
    }

    /**
     * Unlike click and close, this list is never cleared, so every call reports it again.
     */
    fun trackMute(contentPlayHead: Int? = null, assetUri: String? = null) {
        if (mute != null) {
            vastTracker.track(
                mute,
                null,
                contentPlayHead = contentPlayHead,
                assetUri = assetUri
            )
        }
    }

    fun trackPause(contentPlayHead: Int? = null, assetUri: String? = null) {
        if (pause != null) {
            vastTracker.track(
                pause,
                null,
                contentPlayHead = contentPlayHead,
                assetUri = assetUri
            )
        }
    }

    fun trackProgress(assetUri: String? = null, positionMillis: Int, durationMillis: Int) {
        val percentage = positionMillis / durationMillis.toDouble()

        // Only the unsent tail is checked. With sorted thresholds [25, 50, 75, 100] and 30%, only
        // 25 passes, and 50 ends the scan.
        val reachedPercentageTrackers = percentageTrackers.subList(percentageTrackerItemsHandled, percentageTrackers.size)
            .takeWhile { percentage * 100 >= it.percents }
        // The played position in milliseconds is sent as the content play head.
        vastTracker.track(
            reachedPercentageTrackers.map { it.url },
            null,
            contentPlayHead = positionMillis,
            assetUri = assetUri
        )
        // Moving the cursor past the entries just sent keeps them from being sent again on the
        // next call.
        percentageTrackerItemsHandled += reachedPercentageTrackers.size

        // Absolute thresholds are compared with the raw position in milliseconds, with no use of
        // the duration.
        val reachedAbsoluteTrackers = absoluteTrackers.subList(absoluteTrackerItemsHandled, absoluteTrackers.size)
            .takeWhile { positionMillis >= it.millis }
        vastTracker.track(
            reachedAbsoluteTrackers.map { it.url },
            null,
            contentPlayHead = positionMillis,
            assetUri = assetUri
        )
        absoluteTrackerItemsHandled += reachedAbsoluteTrackers.size
    }

    fun trackResume(contentPlayHead: Int? = null, assetUri: String? = null) {
        if (resume != null) {
            vastTracker.track(
                resume,
                null,
                contentPlayHead = contentPlayHead,
                assetUri = assetUri
            )
        }
    }

    /**
     * The progress cursors are left as they are, so thresholds already sent stay sent after a
     * rewind.
     */
    fun trackRewind(contentPlayHead: Int? = null, assetUri: String? = null) {
        if (rewind != null) {
            vastTracker.track(
                rewind,
                null,
                contentPlayHead = contentPlayHead,
                assetUri = assetUri
            )
        }
    }

    fun trackSkip(contentPlayHead: Int? = null, assetUri: String? = null) {
        if (skip != null) {
            vastTracker.track(
                skip,
                null,
                contentPlayHead = contentPlayHead,
                assetUri = assetUri
            )
        }
    }

    fun trackUnMute(contentPlayHead: Int? = null, assetUri: String? = null) {
        if (unMute != null) {
            vastTracker.track(
                unMute,
                null,
                contentPlayHead = contentPlayHead,
                assetUri = assetUri
            )
        }
    }

}
