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

/**
 * A countdown button in the given mode, showing [icon] tinted in [color].
 */
internal open class DefaultCountdownButton(
    type: CountdownRenderMode,
    override val alignment: ViewAlignment,
    override val size: ViewSize,
    color: Int,
    clickRatio: ViewClickRatio,
    icon: Int,
) : CountdownButtonRender {
    override val margins = DEFAULT_MARGINS
    override val icons = ViewIcons(icon)
    override val tint = color
    override val textSize = DEFAULT_TEXT_SIZE
    override val progressTint = color
    override val clickSizeRatio = clickRatio
    override val mode = type
}

internal class DefaultCloseButton(
    type: CountdownRenderMode,
    alignment: ViewAlignment,
    size: ViewSize,
    color: Int,
    clickRatio: ViewClickRatio,
) : DefaultCountdownButton(type, alignment, size, color, clickRatio, R.drawable.xenoss__ic_close)

/**
 * An icon button showing [icons] tinted in [color].
 */
internal open class DefaultIconButton(
    override val size: ViewSize,
    color: Int,
    position: ViewAlignment,
    override val icons: ViewIcons,
) : IconButtonRender {
    override val alignment = position
    override val margins = DEFAULT_MARGINS
    override val tint = color
}

/**
 * How an HTML ad screen looks: its background and its close and privacy buttons.
 */
internal class AdWebRenderer(
    val backgroundColor: Int,
    val closeButton: CountdownButtonRender,
    val privacyButton: IconButtonRender = DefaultPrivacyButton(ViewSize(40.dp, 40.dp), Color.WHITE, ViewAlignment.TOP_START),
)
