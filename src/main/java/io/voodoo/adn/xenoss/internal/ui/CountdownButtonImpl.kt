/*
 * A countdown button. A LifecycleCountdown emits the time left, and each value updates the
 * progress bar, the text or the icon according to the render mode. The click zone becomes
 * clickable only once the time reaches zero. registerLifeCycle must run before setCountdown, and
 * setCountdown before startCountdown. render applies colours and the click-zone size. destroy
 * stops both the flow collection and the countdown.
 */
package io.voodoo.adn.xenoss.internal.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import io.voodoo.adn.R
import io.voodoo.adn.xenoss.internal.utils.LifecycleCountdown
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class CountdownButtonImpl(
    context: Context,
    attrs: AttributeSet
) : ConstraintLayout(context, attrs), CountdownButton {

    /**
     * Flow values are collected here, so view updates happen on the UI thread. The scope is
     * cancelled only in destroy.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    private val progressBar: ProgressBar
    private val iconView: ImageView
    private val textView: TextView
    private val clickableZone: View
    init {
        inflate(context, R.layout.xenoss__view_countdown_button, this)
        progressBar = findViewById(R.id.xenoss__countdownButtonProgress)
        iconView = findViewById(R.id.xenoss__countdownButtonIcon)
        textView = findViewById(R.id.xenoss__countdownButtonText)

        clickableZone = findViewById(R.id.xenoss__countdownClickZone)
    }

    override val viewId: Int
        get() = id

    private lateinit var activityLifecycle: Lifecycle
    /**
     * Must be called before setCountdown; otherwise reading the unset lateinit throws
     * UninitializedPropertyAccessException.
     */
    override fun registerLifeCycle(lifecycle: Lifecycle) {
        activityLifecycle = lifecycle
    }

    private var countdown : LifecycleCountdown? = null
    override fun setCountdown(initialTime: Long, renderMode: CountdownRenderMode) {
        // Only the first call takes effect. Later calls are ignored until destroy clears
        // countdown.
        if (countdown != null) return
        // Assigned before collection is launched, because onCountDownChange reads it for every
        // emitted value.
        countdownRenderMode = renderMode

        countdown = LifecycleCountdown(initialTime, renderMode.timeInterval, activityLifecycle)

        countdown?.timeLeft
            ?.onEach { timeLeft ->
                onCountDownChange(timeLeft)
            }
            ?.launchIn(scope)

        when (renderMode) {
            CountdownRenderMode.PROGRESS_ICON -> {
                // The maximum is the initial time, so the bar starts full and drains as timeLeft
                // falls.
                progressBar.max = initialTime.toInt()
                progressBar.visibility = View.VISIBLE
                iconView.visibility = View.VISIBLE
            }
            CountdownRenderMode.TEXT_ICON -> {
                textView.visibility = View.VISIBLE
            }
            CountdownRenderMode.INVISIBLE_ICON -> {
                iconView.visibility = View.GONE
            }
        }

        // Clicks stay disabled until onCountDownChange receives zero.
        clickableZone.isClickable = false
    }

    override fun startCountdown() {
        countdown?.start()
    }

    private lateinit var countdownRenderMode: CountdownRenderMode
    private fun onCountDownChange(timeLeft: Long) {
        when (countdownRenderMode) {
            CountdownRenderMode.PROGRESS_ICON -> progressBar.progress = timeLeft.toInt()
            CountdownRenderMode.TEXT_ICON -> {
                if (timeLeft > 0) {
                    // While time remains, the text shows the converted value. At zero the text
                    // hides and the icon takes its place.
                    textView.text = timeLeft.millisToSecond().toString()
                } else {
                    textView.visibility = View.GONE
                    iconView.visibility = View.VISIBLE
                }
            }
            CountdownRenderMode.INVISIBLE_ICON -> {
                if (timeLeft == 0L) iconView.visibility = View.VISIBLE
            }
        }
        // Any nonzero value disables clicks, so only an exact zero enables them.
        clickableZone.isClickable = timeLeft == 0L
    }

    override fun setOnClick(onClick: () -> Unit) {
        clickableZone.setOnClickListener { onClick() }
    }

    private var clickRatio : ViewClickRatio? = null
    override fun render(render: CountdownButtonRender) {
        // runCatching discards any exception. Steps applied before the failing one stay in effect.
        runCatching {
            iconView.setImageResource(render.icons.primary)
            iconView.imageTintList = ColorStateList.valueOf(render.tint)

            textView.setTextColor(render.tint)
            textView.textSize = render.textSize

            progressBar.progressTintList = ColorStateList.valueOf(render.progressTint)

            // Kept so that setClickSizeRatioAfterClick can apply valueAfterClick later.
            clickRatio = render.clickSizeRatio
            setClickSizeRatio(render.clickSizeRatio.value)
        }
    }

    private fun setClickSizeRatio(ratio: Float) {
        resizeChild(clickableZone, ratio)
    }

    override fun setClickSizeRatioAfterClick() {
        // Does nothing if render never ran or valueAfterClick is null.
        this.clickRatio?.valueAfterClick?.let {
            setClickSizeRatio(it)
        }
    }

    override fun cancelCountDown() {
        countdown?.destroy()
        // Forces the zero state at once: the icon appears, the progress empties and the zone
        // becomes clickable.
        onCountDownChange(0)
    }

    override fun destroy() {
        scope.cancel()
        countdown?.destroy()
        // Cleared so the guard in setCountdown no longer blocks a new call.
        countdown = null
    }

    override fun setVisible(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setDebuggable(debugEnabled: Boolean) {
        // A red background makes the click zone's area visible. When debugging is off, the
        // background is left unchanged.
        if (debugEnabled) clickableZone.setBackgroundColor(Color.RED)
    }
}
