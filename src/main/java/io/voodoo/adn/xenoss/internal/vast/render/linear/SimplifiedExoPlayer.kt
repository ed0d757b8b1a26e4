/*
 * Wraps a lazily built ExoPlayer behind VideoPlayer, showing it in a StyledPlayerView without
 * controls and publishing playing state, errors, first-frame rendering and progress as StateFlows.
 * play() builds the player on its first call, applies the mute flag and seek position stored
 * before it existed, then marks playback as wanted and resumes. The player listener feeds the
 * flows, and while isPlaying is true a coroutine samples the position every 500 ms. Lifecycle
 * events route to resume() and pause(), and destroy() cancels the scope and releases the player.
 */
package io.voodoo.adn.xenoss.internal.vast.render.linear

import android.content.Context
import androidx.lifecycle.Lifecycle
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import io.voodoo.adn.xenoss.internal.utils.LifecycleHandler
import io.voodoo.adn.xenoss.internal.vast.render.PlaybackProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class SimplifiedExoPlayer(
    private val context: Context,
    private val playerView: StyledPlayerView,
) : VideoPlayer {
    private var lifecycleHandler: LifecycleHandler? = null
    /**
     * Hosts both the isPlaying collector and the polling loop; destroy() cancels it, so neither
     * can run again afterwards.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private var exoPlayer: ExoPlayer? = null
    /**
     * Gates resume(): set by play() and cleared at the end of playback or on disposal, so a
     * lifecycle resume after the video ended does not restart it.
     */
    private var shouldPlayVideo = false
    private var savedSeekToPositionMillis: Long = 0
    /**
     * Held here because the player may not exist yet; on the player, mute is expressed as volume
     * 0.
     */
    private var isMute = false
    private var playbackProgressJob: Job? = null

    private val _isPlaying: MutableStateFlow<Boolean> = MutableStateFlow(false)
    override val isPlaying: StateFlow<Boolean> = _isPlaying

    private val _lastError = MutableStateFlow<String?>(null)
    override val lastError: StateFlow<String?> = _lastError

    private val _renderedFirstFrame = MutableStateFlow(false)
    override val renderedFirstFrame: StateFlow<Boolean> = _renderedFirstFrame

    private val _playbackProgress = MutableStateFlow<PlaybackProgress?>(null)
    override val playbackProgress: StateFlow<PlaybackProgress?> = _playbackProgress

    private val exoPlayerListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            super.onIsPlayingChanged(isPlaying)
            _isPlaying.value = isPlaying
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            super.onPlaybackStateChanged(playbackState)
            if (playbackState == ExoPlayer.STATE_ENDED) {
                // Publishes completion with the media duration, falling back to 1 only if the
                // player reference is null, then clears the play intent and saved position so a
                // later resume() does nothing.
                onPlaybackProgress(PlaybackProgress.Finished((exoPlayer?.duration ?: 1)))
                resetPlaybackState()
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            // Keeps only the error code name, and a newer error overwrites the previous one.
            _lastError.value = "VideoError: ${error.errorCodeName}"
        }

        override fun onRenderedFirstFrame() {
            super.onRenderedFirstFrame()
            _renderedFirstFrame.value = true
        }
    }


    init {
        // Poll playback progress only while the video is playing
        isPlaying.onEach {
            if (it) startPlaybackProgressJob() else playbackProgressJob?.cancel()
        }.launchIn(scope)
    }

    override fun play(uriSource: String?) {
        if (exoPlayer == null) {
            // Pausing at the end of the item and starting with playWhenReady false means nothing
            // plays until resume() calls play().
            exoPlayer = ExoPlayer.Builder(context)
                .setPauseAtEndOfMediaItems(true)
                .build()
                .also { exo ->
                    exo.playWhenReady = false
                    exo.setMute(isMute)
                    exo.addListener(exoPlayerListener)
                    exo.setUriSource(uriSource)
                    // A position recorded by seekTo() before this player existed is applied now.
                    exo.seekTo(savedSeekToPositionMillis)
                }
            playerView.useController = false
            playerView.player = exoPlayer
        }
        // Once a player exists, later calls ignore uriSource and only resume the current media.
        shouldPlayVideo = true
        resume()
    }

    override fun destroy() {
        // Cancelling first stops the polling loop before the player it reads is released.
        scope.cancel()
        lifecycleHandler?.destroy()
        lifecycleHandler = null
        disposeExoPlayer()
    }

    override fun pause() {
        playerView.onPause()
        exoPlayer?.pause()
    }

    override fun resume() {
        if (shouldPlayVideo) {
            playerView.onResume()
            exoPlayer?.play()
        }
    }

    override fun registerLifeCycle(lifecycle: Lifecycle) {
        if (lifecycleHandler == null) {
            lifecycleHandler = LifecycleHandler(
                lifecycle,
                ::resume,
                ::pause
            )
        }
    }

    override fun seekTo(positionMillis: Long) {
        savedSeekToPositionMillis = positionMillis
        // With no player yet, only the position is recorded; play() applies it.
        exoPlayer?.seekTo(positionMillis)
    }

    override fun isMute(): Boolean {
        return isMute
    }

    override fun setMute(value: Boolean) {
        isMute = value
        exoPlayer?.setMute(isMute)
    }

    private fun resetPlaybackState() {
        shouldPlayVideo = false
        savedSeekToPositionMillis = 0
    }

    private fun disposeExoPlayer() {
        playerView.onPause()
        playerView.player = null
        exoPlayer?.also { exo ->
            exo.removeListener(exoPlayerListener)
            exo.release()
        }
        exoPlayer = null
        // The listener is removed before release, so no callback would reset this flow; it is set
        // false directly.
        _isPlaying.value = false
        shouldPlayVideo = false
    }

    private fun ExoPlayer.setUriSource(uriSource: String?) {
        try {
            if (uriSource != null) {
                setMediaItem(MediaItem.fromUri(uriSource))
                prepare()
            }
        } catch (e: Exception) {
            // Failures while setting or preparing media are reported through lastError as the
            // exception text instead of being thrown.
            _lastError.value = e.toString()
        }
    }

    private fun startPlaybackProgressJob() {
        // Drops any earlier loop so only one sampler runs at a time.
        playbackProgressJob?.cancel()
        playbackProgressJob = scope.launch {
            // The first sample comes 500 ms after playback starts, so two seconds of playing
            // yields about four Position updates before isPlaying turning false cancels the job.
            delay(500)
            while (true) {
                // After disposal the loop keeps ticking without emitting until the job is
                // cancelled.
                exoPlayer?.also { exo ->
                    onPlaybackProgress(
                        PlaybackProgress.Position(
                            exo.currentPosition,
                            exo.duration,
                        )
                    )
                }
                delay(500)
            }
        }
    }

    private fun ExoPlayer.setMute(value: Boolean) {
        // Unmuting always restores full volume 1.0 rather than any earlier level.
        volume = if (value) 0.0f else 1.0f
    }

    private fun ExoPlayer.isMute(): Boolean = volume == 0.0f
    /**
     * Both Position samples and the Finished event go through this one flow, so the latest value
     * replaces the previous one.
     */
    private fun onPlaybackProgress(value: PlaybackProgress) {
        _playbackProgress.value = value
    }
}
