/*
 * A ConstraintLayout view that plays a linear video ad and reports player and control events to a
 * LinearInteractor. The init block inflates the layout, wires the click-through area and the
 * buttons, and starts four flow collectors on a main-thread scope. Those collectors forward play
 * state, progress, errors and first-frame rendering. init(options, interactor) sets the interactor
 * and decides which controls appear; until it runs, the safe calls drop every event. show starts
 * playback and the skip countdown, registerLifeCycle passes a lifecycle to the player and skip
 * button, and destroy stops the collectors, releases both and clears the interactor.
 */
package io.voodoo.adn.xenoss.internal.vast.render.linear

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import com.google.android.exoplayer2.ui.StyledPlayerView
import io.voodoo.adn.R
import io.voodoo.adn.xenoss.internal.VastOptions
import io.voodoo.adn.xenoss.internal.ui.ClickCoordinate
import io.voodoo.adn.xenoss.internal.ui.CountdownButton
import io.voodoo.adn.xenoss.internal.ui.CountdownButtonImpl
import io.voodoo.adn.xenoss.internal.ui.CountdownButtonRender
import io.voodoo.adn.xenoss.internal.ui.GenericIconButton
import io.voodoo.adn.xenoss.internal.ui.GenericIconButtonImpl
import io.voodoo.adn.xenoss.internal.ui.GenericTextButton
import io.voodoo.adn.xenoss.internal.ui.IconButtonRender
import io.voodoo.adn.xenoss.internal.ui.ProgressbarRender
import io.voodoo.adn.xenoss.internal.ui.TextButtonRender
import io.voodoo.adn.xenoss.internal.ui.alignChild
import io.voodoo.adn.xenoss.internal.ui.secondToMillis
import io.voodoo.adn.xenoss.internal.ui.setCoordinateClickListener
import io.voodoo.adn.xenoss.internal.vast.render.Linear
import io.voodoo.adn.xenoss.internal.vast.render.PlaybackProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class LinearRendererImpl(
    context: Context,
    attrs: AttributeSet?,
) : ConstraintLayout(context, attrs),
    LinearRenderer {
    /**
     * Collectors run on the main dispatcher so they can update views directly; destroy cancels
     * this scope, which ends all four collectors.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    /**
     * Assigned in init and set back to null in destroy; every callback reaches it through a safe
     * call, so events outside that window are ignored.
     */
    private var interactor: LinearInteractor? = null

    private val videoPlayer: VideoPlayer
    private val muteButton: GenericIconButton
    private val infoButton: GenericIconButton
    private val skipButton: CountdownButton
    private val ctaButton: GenericTextButton

    private val playerView: StyledPlayerView

    private val playerProgressBar: ProgressBar

    private val jobs: List<Job>

    init {
        inflate(context, R.layout.xenoss__view_linear_renderer, this)

        val clickThroughView = findViewById<View>(R.id.xenoss__linearClickThroughView)
        // The lambda reads skipButton, which is assigned further down in this block; that is fine
        // because the lambda runs only on a tap, after construction. ClickCoordinate is built from
        // the tap position, the click-through view and the skip button's view.
        clickThroughView.setCoordinateClickListener { coordinate ->
            skipButton.setClickSizeRatioAfterClick()
            interactor?.onClickThrough(
                ClickCoordinate.build(
                    coordinate,
                    clickThroughView,
                    skipButton as View,
                ),
            )
        }

        playerView = findViewById(R.id.xenoss__linearVideoView)

        // The player is created before the jobs list because every collector below subscribes to
        // its flows.
        videoPlayer = SimplifiedExoPlayer(context, playerView)
        playerProgressBar = findViewById(R.id.xenoss__linearProgressBar)
        ctaButton = findViewById(R.id.xenoss__ctaButton)

        jobs = listOf(
            videoPlayer.isPlaying
                .onEach { isPlaying ->
                    interactor?.onIsPlaying(isPlaying)
                    // The screen is kept awake only while the video is actually playing.
                    playerView.keepScreenOn = isPlaying
                }
                .launchIn(scope),
            videoPlayer.playbackProgress
                .onEach { progress ->
                    interactor?.onProgress(progress)
                    // This also receives progress before init; updateVideoProgressBar ignores it
                    // unless the bar has been enabled.
                    updateVideoProgressBar(progress)
                }
                .launchIn(scope),
            videoPlayer.lastError
                .filterNotNull()
                .onEach { error ->
                    interactor?.onError(error)
                }
                .launchIn(scope),
            // Reports the ad as displayed only once a first frame has been rendered
            videoPlayer.renderedFirstFrame
                .filter { it }
                .onEach {
                    interactor?.onDisplayed()
                }
                .launchIn(scope),
        )

        muteButton = findViewById<GenericIconButtonImpl>(R.id.xenoss__linearMuteButton).apply {
            setOnClick {
                // The new state is derived from the player, not from the button icon. For example,
                // if the player is muted, isMute() is true, newState is false, and setIsMute shows
                // the primary icon and unmutes.
                val newState = videoPlayer.isMute().not()
                setIsMute(newState)
                interactor?.onMuteChange(newState)
            }
        }
        infoButton = findViewById<GenericIconButtonImpl>(R.id.xenoss__linearPrivacyButton).apply {
            setOnClick {
                interactor?.onPrivacyClick()
            }
        }
        skipButton = findViewById<CountdownButtonImpl>(R.id.xenoss__linearSkipButton).apply {
            setOnClick {
                interactor?.onSkip()
            }
        }
    }

    /**
     * The interactor is stored first, and the render steps below only configure views. They can
     * run before show.
     */
    override fun init(options: VastOptions, linearInteractor: LinearInteractor) {
        interactor = linearInteractor

        setBackgroundColor(options.render.backgroundColor)

        renderMuteButton(options)
        renderInfoButton(options)
        renderSkipButton(options)
        renderCTAButton(options)

        renderPlayerProgress(options)
    }

    override suspend fun show(linear: Linear) {
        // show suspends in play, so the skip countdown starts only after play returns, and the
        // view becomes visible last.
        videoPlayer.play(linear.localMediaResource.absolutePath)
        skipButton.startCountdown()

        visibility = VISIBLE
    }

    override fun registerLifeCycle(lifecycle: Lifecycle) {
        videoPlayer.registerLifeCycle(lifecycle)
        skipButton.registerLifeCycle(lifecycle)
    }

    /**
     * Collector jobs are cancelled before their scope. The view is hidden, and the interactor is
     * cleared so late callbacks go nowhere.
     */
    override fun destroy() {
        jobs.forEach { it.cancel() }
        scope.cancel()

        skipButton.destroy()
        videoPlayer.destroy()

        visibility = GONE

        interactor = null
    }

    private fun renderMuteButton(options: VastOptions) {
        if (options.canMute) {
            val parameters: IconButtonRender = options.render.muteButton
            muteButton.setVisible(true)
            alignChild(muteButton, parameters)
            muteButton.render(parameters)
        } else {
            muteButton.setVisible(false)
        }
        // The initial mute state is applied to the player even when the mute button is hidden.
        setIsMute(options.isMute)
    }

    private fun renderInfoButton(options: VastOptions) {
        val privacyUrl = options.privacyUrl
        // The URL itself is not handed to the button; the button only shows when one exists, and
        // its click calls onPrivacyClick.
        if (privacyUrl != null) {
            val parameters: IconButtonRender = options.render.privacyButton
            infoButton.setVisible(true)
            alignChild(infoButton, parameters)
            infoButton.render(parameters)
        } else {
            infoButton.setVisible(false)
        }
    }

    private fun renderSkipButton(options: VastOptions) {
        if (options.skipEnabled) {
            val parameters: CountdownButtonRender = options.render.skipButton
            // The delay is converted from seconds to milliseconds here, but the countdown does not
            // begin until show calls startCountdown.
            skipButton.setCountdown(options.skipDelaySeconds.secondToMillis(), parameters.mode)
            skipButton.setVisible(true)
            alignChild(skipButton, parameters)
            skipButton.render(parameters)
        } else {
            skipButton.setVisible(false)
        }
    }

    private fun renderCTAButton(options: VastOptions) {
        if (options.ctaEnabled) {
            val parameters: TextButtonRender = options.render.ctaButton
            ctaButton.setVisible(true)
            alignChild(ctaButton, parameters)

            ctaButton.render(parameters)
        } else {
            ctaButton.setVisible(false)
        }
    }

    private fun renderPlayerProgress(options: VastOptions) {
        if (options.progressBarEnabled) {
            val parameters: ProgressbarRender = options.render.progressBar
            playerProgressBar.visibility = VISIBLE
            // isEnabled doubles as the flag updateVideoProgressBar checks before writing progress.
            playerProgressBar.isEnabled = true
            playerProgressBar.progressTintList =
                ColorStateList.valueOf(parameters.tint)
        } else {
            playerProgressBar.visibility = GONE
            playerProgressBar.isEnabled = false
        }
    }

    private fun setIsMute(mute: Boolean) {
        muteButton.also { button ->
            if (mute) {
                // The secondary icon marks the muted state and the primary icon marks the unmuted
                // state.
                button.showSecondaryIcon()
            } else {
                button.showPrimaryIcon()
            }
        }
        videoPlayer.setMute(mute)
    }

    private fun updateVideoProgressBar(progress: PlaybackProgress?) {
        // Only Position updates move the bar; null or other PlaybackProgress values are skipped.
        // For example, a total of 30000 ms and a position of 12000 ms set max to 30000 and
        // progress to 12000, so the bar is 40% full.
        if (playerProgressBar.isEnabled && progress is PlaybackProgress.Position) {
            playerProgressBar.max = progress.totalDurationMillis.toInt()
            playerProgressBar.progress = progress.currentPositionMillis.toInt()
        }
    }
}
