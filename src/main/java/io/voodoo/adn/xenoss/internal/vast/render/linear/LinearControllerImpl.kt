/*
 * Connects a linear VAST renderer to the rest of the ad stack. The renderer calls back into this
 * controller, which fires tracking beacons, opens external links and re-emits outcomes on the
 * event flow. Construction hands the renderer this controller and starts watching play state, so
 * pause and resume beacons follow changes to isPlaying. Progress updates store the position that
 * later click, mute, pause and skip beacons report. A skip flag suppresses progress beacons and
 * the completion event. All coroutines run in one main-dispatcher scope that destroy cancels.
 */
package io.voodoo.adn.xenoss.internal.vast.render.linear

import io.voodoo.adn.xenoss.internal.VastOptions
import io.voodoo.adn.xenoss.internal.ui.ClickCoordinate
import io.voodoo.adn.xenoss.internal.utils.ExternalLinkHandler
import io.voodoo.adn.xenoss.internal.vast.render.Linear
import io.voodoo.adn.xenoss.internal.vast.render.PlaybackProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class LinearControllerImpl(
    private val linear: Linear,
    private val renderer: LinearRenderer,
    private val externalLinkHandler: ExternalLinkHandler,
    private val vastOptions: VastOptions,
) : LinearController {
    /**
     * Set by onSkip and cleared only when a Finished progress arrives.
     */
    private var isSkipped = false
    /**
     * Holds the last position from onProgress and stays 0 until the first progress update.
     */
    private var _playerPositionMillis: Int = 0
    override val playerPositionMillis: Int
        get() = _playerPositionMillis

    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * With the default zero replay, an event emitted while nothing collects is lost.
     */
    private val _event = MutableSharedFlow<LinearControllerEvent>()
    override val event: Flow<LinearControllerEvent> = _event

    private val assetUri = linear.networkMediaResource

    private val tracker = LinearVastTracker.from(linear.tracking)
    private val iconTracker = IconVastTracker(
        iconClickTracking = linear.icon?.clickTracking,
        viewTracking = linear.icon?.viewTracking
    )

    /**
     * Observable state flow of is playing state
     */
    private val _isPlaying = MutableStateFlow(false)
    override val isPlaying: StateFlow<Boolean> = _isPlaying

    /**
     * Each event is published from its own coroutine, so non-suspending callbacks can emit. Once
     * the scope is cancelled, nothing is published.
     */
    private fun onEvent(event: LinearControllerEvent): Job =
        scope.launch {
            _event.emit(event)
        }

    init {
        // The renderer receives this controller as its callback target.
        renderer.init(vastOptions, this)
        // The StateFlow's first value is the initial state, not a change, so it is skipped.
        // Repeated equal values are not re-delivered.
        isPlaying.drop(1).onEach { isPlaying ->
            if (isPlaying) {
                tracker.trackResume(playerPositionMillis, assetUri = assetUri)
            } else {
                tracker.trackPause(playerPositionMillis, assetUri = assetUri)
            }
        }.launchIn(scope)
    }

    override fun destroy() {
        // Cancelling stops the play-state watcher and any pending event emissions.
        scope.cancel()
        renderer.destroy()
    }

    override suspend fun show() {
        renderer.show(linear)
    }

    /**
     * Triggered when a click through action is detected
     */
    override fun onClickThrough(clickCoordinate: ClickCoordinate?) {
        // Without a click-through URL the click is ignored entirely: no beacon, no link and no
        // event.
        val clickThroughUrl = linear.clickThroughUrl ?: return
        tracker.trackClick(playerPositionMillis, assetUri)
        externalLinkHandler.open(clickThroughUrl)
        onEvent(LinearControllerEvent.ClickThrough(clickCoordinate))
    }

    /**
     * Triggered when the ad is displayed
     */
    override fun onDisplayed() {
        onEvent(LinearControllerEvent.Displayed)
    }

    /**
     * Triggered when an error is detected
     */
    override fun onError(error: String?) {
        onEvent(LinearControllerEvent.Error(error))
    }

    /**
     * Triggered when an ad icon click is detected
     */
    override fun onIconClick() {
        // Icon clicks with no URL do nothing, and icon clicks never emit a controller event.
        val clickThroughUrl = linear.icon?.clickThroughUrl ?: return
        iconTracker.trackClick(playerPositionMillis, assetUri)
        externalLinkHandler.open(clickThroughUrl)
    }

    /**
     * Triggered when an ad icon view is detected
     */
    override fun onIconDisplayed() {
        iconTracker.trackView(playerPositionMillis, assetUri)
    }

    override fun onIsPlaying(isPlaying: Boolean) {
        // StateFlow drops values equal to the current one, so repeated calls with the same state
        // send no extra pause or resume beacons.
        _isPlaying.value = isPlaying
    }

    /**
     * Triggered when a mute action is detected
     */
    override fun onMuteChange(mute: Boolean) {
        if (mute) {
            tracker.trackMute(playerPositionMillis, assetUri)
        } else {
            tracker.trackUnMute(playerPositionMillis, assetUri)
        }
    }

    /**
     * Triggered when a privacy click is detected
     * @see VastOptions.privacyUrl
     */
    override fun onPrivacyClick() {
        // Without a configured privacy URL the click does nothing.
        val url = vastOptions.privacyUrl ?: return
        externalLinkHandler.open(url)
    }

    /**
     * Triggered when the progress state change
     */
    override fun onProgress(progress: PlaybackProgress?) {
        progress ?: return
        val isFinished = progress is PlaybackProgress.Finished

        // Finished reports the full duration as both position and duration. For example, a 30000
        // ms total yields 30000 to 30000, so the final progress beacon sees the end.
        val (currentPosition, duration) = when (progress) {
            is PlaybackProgress.Finished -> progress.totalDurationMillis.toInt() to progress.totalDurationMillis.toInt()
            is PlaybackProgress.Position -> progress.currentPositionMillis.toInt() to progress.totalDurationMillis.toInt()
        }

        this._playerPositionMillis = currentPosition

        // Once skipped, progress beacons stop until playback finishes.
        if (!isSkipped) {
            tracker.trackProgress(assetUri, currentPosition, duration)
        }

        if (isFinished) {
            // A skipped ad reaches the end without emitting Complete.
            if (!isSkipped) {
                onEvent(LinearControllerEvent.Complete)
            }

            // Resetting here lets a later playback track progress and complete normally.
            isSkipped = false
        }
    }

    /**
     * Triggered when skip action is detected
     */
    override fun onSkip() {
        // The flag is set first so that progress reports arriving afterwards are not tracked.
        isSkipped = true
        tracker.trackSkip(playerPositionMillis, assetUri)
        onEvent(LinearControllerEvent.Skip)
    }
}
