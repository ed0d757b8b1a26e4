/*
 * Contracts for the video part of a VAST ad. LinearRenderer is given options and a
 * LinearInteractor in init, then shows a Linear. Its view reports clicks, display, errors, icon
 * events, play state, mute changes, progress and skips back through the interactor.
 * LinearController is that interactor, and it adds an event Flow, the current position in
 * milliseconds, a playing StateFlow and suspend show. VideoPlayer exposes its state as StateFlows
 * plus the play, pause, resume, seek and mute controls. IconVastTracker sends icon trackers with
 * the play head and asset URI, which fill their macros.
 */
package io.voodoo.adn.xenoss.internal.vast.render.linear

import androidx.lifecycle.Lifecycle
import io.voodoo.adn.xenoss.Destroyable
import io.voodoo.adn.xenoss.internal.VastOptions
import io.voodoo.adn.xenoss.internal.ui.ClickCoordinate
import io.voodoo.adn.xenoss.internal.vast.VastTracker
import io.voodoo.adn.xenoss.internal.vast.render.Linear
import io.voodoo.adn.xenoss.internal.vast.render.PlaybackProgress
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * What the video's view reports to its controller.
 */
internal interface LinearInteractor {
    /**
     * The coordinate is nullable, so a click-through may arrive without a position.
     */
    fun onClickThrough(clickCoordinate: ClickCoordinate?)
    fun onDisplayed()
    fun onError(error: String?)
    fun onIconClick()
    fun onIconDisplayed()
    fun onIsPlaying(isPlaying: Boolean)
    fun onMuteChange(mute: Boolean)
    fun onPrivacyClick()
    /**
     * A null progress is accepted, as the player's own progress flow is nullable too.
     */
    fun onProgress(progress: PlaybackProgress?)
    fun onSkip()
}

internal interface LinearController : LinearInteractor, Destroyable {
    val event: Flow<LinearControllerEvent>
    /**
     * An Int in milliseconds, the same type the icon tracker takes as its play head.
     */
    val playerPositionMillis: Int
    val isPlaying: StateFlow<Boolean>
    suspend fun show()
}

internal interface LinearRenderer : Destroyable {
    fun init(options: VastOptions, linearInteractor: LinearInteractor)
    suspend fun show(linear: Linear)
    fun registerLifeCycle(lifecycle: Lifecycle)
}

internal interface VideoPlayer : Destroyable {
    val isPlaying: StateFlow<Boolean>
    /**
     * Holds the latest error text, or null.
     */
    val lastError: StateFlow<String?>
    val renderedFirstFrame: StateFlow<Boolean>
    val playbackProgress: StateFlow<PlaybackProgress?>
    /**
     * Takes the media source as a nullable string.
     */
    fun play(uriSource: String?)
    fun pause()
    fun resume()
    fun registerLifeCycle(lifecycle: Lifecycle)
    /**
     * Takes a position in milliseconds as a Long, while the controller reports its position as an
     * Int.
     */
    fun seekTo(positionMillis: Long)
    fun isMute(): Boolean
    fun setMute(value: Boolean)
}

internal class IconVastTracker(
    private val iconClickTracking: List<String>?,
    private val viewTracking: List<String>?,
    private val vastTracker: VastTracker = VastTracker(),
) {
    /**
     * The play head fills [CONTENTPLAYHEAD] as HH:MM:SS.mmm, so 65500 becomes 00:01:05.500. The
     * asset URI is URL-encoded into [ASSETURI]. A null click list sends nothing.
     */
    fun trackClick(contentPlayHead: Int, assetUri: String?) {
        iconClickTracking?.let { vastTracker.track(it, null, contentPlayHead, assetUri) }
    }

    /**
     * Same macros as the click; a null view list sends nothing.
     */
    fun trackView(contentPlayHead: Int, assetUri: String?) {
        viewTracking?.let { vastTracker.track(it, null, contentPlayHead, assetUri) }
    }
}

/**
 * A flat pairing of a tracker URL with an absolute time in milliseconds, the same data an
 * Offset.Time carries.
 */
internal data class AbsoluteProgressTracker(val url: String, val millis: Int)

/**
 * The percentage counterpart, matching Offset.Percents.
 */
internal data class PercentageProgressTracker(val url: String, val percents: Int)
