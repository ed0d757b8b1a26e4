package io.voodoo.adn.xenoss.internal.vast.render

import android.graphics.Color
import androidx.constraintlayout.widget.ConstraintSet
import io.voodoo.adn.R
import io.voodoo.adn.xenoss.internal.ui.CountdownButtonRender
import io.voodoo.adn.xenoss.internal.ui.CountdownRenderMode
import io.voodoo.adn.xenoss.internal.ui.DEFAULT_MARGINS
import io.voodoo.adn.xenoss.internal.ui.DEFAULT_TEXT_SIZE
import io.voodoo.adn.xenoss.internal.ui.DefaultCloseButton
import io.voodoo.adn.xenoss.internal.ui.IconButtonRender
import io.voodoo.adn.xenoss.internal.ui.ProgressbarRender
import io.voodoo.adn.xenoss.internal.ui.TextButtonRender
import io.voodoo.adn.xenoss.internal.ui.ViewAlignment
import io.voodoo.adn.xenoss.internal.ui.ViewClickRatio
import io.voodoo.adn.xenoss.internal.ui.ViewIcons
import io.voodoo.adn.xenoss.internal.ui.ViewSize
import io.voodoo.adn.xenoss.internal.ui.dp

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
    val progressBar: ProgressbarRender = playerProgressBar
}

/**
 * Primary icon: sound on; secondary: muted.
 */
internal data class DefaultMuteButton(
    override val size: ViewSize,
    val color: Int,
    val position: ViewAlignment,
) : IconButtonRender {
    override val alignment = position
    override val margins = DEFAULT_MARGINS
    override val icons = ViewIcons(R.drawable.xenoss__ic_sound_on, R.drawable.xenoss__ic_sound_off)
    override val tint = color
}

internal data class DefaultPrivacyButton(
    override val size: ViewSize,
    val color: Int,
    val position: ViewAlignment,
) : IconButtonRender {
    override val alignment = position
    override val margins = DEFAULT_MARGINS
    override val icons = ViewIcons(R.drawable.xenoss__ic_info)
    override val tint = color
}

internal data class DefaultPlayerProgressBar(val color: Int) : ProgressbarRender {
    override val tint = color
}

internal data class DefaultSkipButton(
    val type: CountdownRenderMode,
    val position: ViewAlignment,
    override val size: ViewSize,
    val color: Int,
    val clickRatio: ViewClickRatio,
) : CountdownButtonRender {
    override val alignment = position
    override val margins = DEFAULT_MARGINS
    override val icons = ViewIcons(R.drawable.xenoss__ic_skip)
    override val tint = color
    override val textSize = DEFAULT_TEXT_SIZE
    override val progressTint = color
    override val clickSizeRatio = clickRatio
    override val mode = type
}

/**
 * The learn-more button keeps the given height and takes the width of its text.
 */
internal class DefaultCTAButton(
    size: ViewSize,
    override val textColor: Int,
    val buttonColor: Int,
    val position: ViewAlignment,
) : TextButtonRender {
    override val alignment = position
    override val size = ViewSize(ConstraintSet.WRAP_CONTENT, size.height)
    override val margins = DEFAULT_MARGINS
    override val text = R.string.xenoss__learn_more
    override val backgroundColor = buttonColor
    override val textSize = DEFAULT_TEXT_SIZE
}
