package io.voodoo.adn.xenoss.internal.ui

import android.graphics.Color
import io.voodoo.adn.R
import io.voodoo.adn.xenoss.internal.vast.render.DefaultPrivacyButton

/**
 * Where a view sits in its ConstraintLayout parent, and its size in px.
 */
internal interface ViewRender {
    val alignment: ViewAlignment
    val size: ViewSize
    val margins: ViewMargins?
}

internal interface CountdownButtonRender : ViewRender {
    val icons: ViewIcons
    val tint: Int
    val textSize: Float
    val progressTint: Int
    val clickSizeRatio: ViewClickRatio
    val mode: CountdownRenderMode
}

internal interface IconButtonRender : ViewRender {
    val icons: ViewIcons
    val tint: Int
}

internal interface TextButtonRender : ViewRender {
    val text: Int
    val textColor: Int
    val backgroundColor: Int
    val textSize: Float
}

internal interface ProgressbarRender {
    val tint: Int
}

internal val DEFAULT_MARGINS get() = ViewMargins(8.dp, 8.dp, 8.dp, 8.dp)
internal const val DEFAULT_TEXT_SIZE = 14f

internal data class DefaultCloseButton(
    val type: CountdownRenderMode,
    override val alignment: ViewAlignment,
    override val size: ViewSize,
    val color: Int,
    val clickRatio: ViewClickRatio,
) : CountdownButtonRender {
    override val margins = DEFAULT_MARGINS
    override val icons = ViewIcons(R.drawable.xenoss__ic_close)
    override val tint = color
    override val textSize = DEFAULT_TEXT_SIZE
    override val progressTint = color
    override val clickSizeRatio = clickRatio
    override val mode = type
}

/**
 * How an HTML ad screen looks: its background and its close and privacy buttons.
 */
internal class AdWebRenderer(
    val backgroundColor: Int,
    val closeButton: CountdownButtonRender,
    val privacyButton: IconButtonRender = DefaultPrivacyButton(ViewSize(40.dp, 40.dp), Color.WHITE, ViewAlignment.TOP_START),
)
