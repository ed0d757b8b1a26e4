/*
 * Describes how the VAST screen looks: the background colour, plus one render description for each
 * control (mute, progress bar, skip, close, call to action, privacy). Each parameter has a default
 * built from the small Default* classes below, which fill in icons, alignment, size, colour and
 * click ratio. By default, the skip and close buttons share the top-end corner with the same size.
 * Skip shows a progress icon and close an invisible icon.
 */
package io.voodoo.adn.xenoss.internal.vast.render

import android.graphics.Color
import androidx.constraintlayout.widget.ConstraintSet
import io.voodoo.adn.R
import io.voodoo.adn.xenoss.internal.ui.CountdownButtonRender
import io.voodoo.adn.xenoss.internal.ui.CountdownRenderMode
import io.voodoo.adn.xenoss.internal.ui.DEFAULT_MARGINS
import io.voodoo.adn.xenoss.internal.ui.DEFAULT_TEXT_SIZE
import io.voodoo.adn.xenoss.internal.ui.DefaultCloseButton
import io.voodoo.adn.xenoss.internal.ui.DefaultCountdownButton
import io.voodoo.adn.xenoss.internal.ui.DefaultIconButton
import io.voodoo.adn.xenoss.internal.ui.IconButtonRender
import io.voodoo.adn.xenoss.internal.ui.ProgressbarRender
import io.voodoo.adn.xenoss.internal.ui.TextButtonRender
import io.voodoo.adn.xenoss.internal.ui.ViewAlignment
import io.voodoo.adn.xenoss.internal.ui.ViewClickRatio
import io.voodoo.adn.xenoss.internal.ui.ViewIcons
import io.voodoo.adn.xenoss.internal.ui.ViewSize
import io.voodoo.adn.xenoss.internal.ui.dp

/**
 * A getter, so every access builds a new ViewSize and evaluates 40.dp at that moment, not once
 * when the file loads.
 */
private val defaultSize get() = ViewSize(40.dp, 40.dp)

/**
 * How the VAST screen looks. [progressBar] is the [playerProgressBar] the renderer reads.
 */
internal class VastRenderer(
    val backgroundColor: Int = Color.BLACK,
    val muteButton: IconButtonRender = DefaultMuteButton(defaultSize, Color.WHITE, ViewAlignment.BOTTOM_START),
    playerProgressBar: ProgressbarRender = DefaultPlayerProgressBar(Color.WHITE),
    val skipButton: CountdownButtonRender =
        DefaultSkipButton(CountdownRenderMode.PROGRESS_ICON, ViewAlignment.TOP_END, defaultSize, Color.WHITE, ViewClickRatio(1f)),
    val closeButton: CountdownButtonRender =
        DefaultCloseButton(CountdownRenderMode.INVISIBLE_ICON, ViewAlignment.TOP_END, defaultSize, Color.WHITE, ViewClickRatio(1f)),
    val ctaButton: TextButtonRender = DefaultCTAButton(defaultSize, Color.WHITE, Color.TRANSPARENT, ViewAlignment.BOTTOM_END),
    val privacyButton: IconButtonRender = DefaultPrivacyButton(defaultSize, Color.WHITE, ViewAlignment.TOP_START),
) {
    // The constructor parameter is plain, not a property, so the progress bar is exposed only
    // under this name.
    val progressBar: ProgressbarRender = playerProgressBar
}

/**
 * Primary icon: sound on; secondary: muted.
 */
internal class DefaultMuteButton(size: ViewSize, color: Int, position: ViewAlignment) :
    DefaultIconButton(size, color, position, ViewIcons(R.drawable.xenoss__ic_sound_on, R.drawable.xenoss__ic_sound_off))

/**
 * Takes one info icon, so there is no second state to toggle.
 */
internal class DefaultPrivacyButton(size: ViewSize, color: Int, position: ViewAlignment) :
    DefaultIconButton(size, color, position, ViewIcons(R.drawable.xenoss__ic_info))

/**
 * The tint is the given colour, white in the renderer's default.
 */
internal data class DefaultPlayerProgressBar(val color: Int) : ProgressbarRender {
    override val tint = color
}

/**
 * Passes the skip icon to the shared countdown button, so only the mode, position, size, colour
 * and click ratio vary.
 */
internal class DefaultSkipButton(
    type: CountdownRenderMode,
    position: ViewAlignment,
    size: ViewSize,
    color: Int,
    clickRatio: ViewClickRatio,
) : DefaultCountdownButton(type, position, size, color, clickRatio, R.drawable.xenoss__ic_skip)

/**
 * The learn-more button keeps the given height and takes the width of its text.
 */
internal class DefaultCTAButton(
    size: ViewSize,
    override val textColor: Int,
    buttonColor: Int,
    position: ViewAlignment,
) : TextButtonRender {
    override val alignment = position
    /**
     * Only the height comes from the given size. With the default 40dp size, the button is 40dp
     * tall and as wide as its text.
     */
    override val size = ViewSize(ConstraintSet.WRAP_CONTENT, size.height)
    override val margins = DEFAULT_MARGINS
    override val text = R.string.xenoss__learn_more
    /**
     * The renderer's default passes transparent, so the text sits on the screen's own background.
     */
    override val backgroundColor = buttonColor
    override val textSize = DEFAULT_TEXT_SIZE
}
