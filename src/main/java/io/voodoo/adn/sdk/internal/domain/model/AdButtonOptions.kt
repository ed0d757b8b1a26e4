package io.voodoo.adn.sdk.internal.domain.model

import io.voodoo.adn.xenoss.internal.ui.CountdownRenderMode
import io.voodoo.adn.xenoss.internal.ui.ViewAlignment
import io.voodoo.adn.xenoss.internal.ui.ViewClickRatio
import io.voodoo.adn.xenoss.internal.ui.ViewSize
import io.voodoo.adn.xenoss.internal.ui.dp

/**
 * Each [key] is the string the server sends in the layout config; each value is what the
 * renderers take.
 */
enum class AdButtonPosition(val key: String, internal val value: ViewAlignment) {
    TOP_LEFT("top_left", ViewAlignment.TOP_START),
    TOP_RIGHT("top_right", ViewAlignment.TOP_END),
    BOTTOM_LEFT("bottom_left", ViewAlignment.BOTTOM_START),
    BOTTOM_RIGHT("bottom_right", ViewAlignment.BOTTOM_END),
}

enum class AdButtonSize(val key: String, private val sizeDp: Int) {
    SMALL("small", 30),
    MEDIUM("medium", 40),
    LARGE("large", 50);

    internal val value: ViewSize
        get() = ViewSize(sizeDp.dp, sizeDp.dp)
}

enum class AdButtonDelaySeconds(val key: String, val value: Int) {
    DELAY_0("0", 0),
    DELAY_5("5", 5),
    DELAY_10("10", 10),
    DELAY_15("15", 15),
    DELAY_30("30", 30),
}

/**
 * The share of the button that takes clicks, before and after a first click on the ad.
 */
enum class AdButtonClickRatio(val key: String, internal val value: ViewClickRatio) {
    PERCENT_100("100", ViewClickRatio(1f)),
    PERCENT_75_100("75_100", ViewClickRatio(0.75f, 1f)),
    PERCENT_50_100("50_100", ViewClickRatio(0.5f, 1f)),
}

enum class CloseButtonType(val key: String, internal val value: CountdownRenderMode) {
    SIMPLE_CROSS("simple_cross", CountdownRenderMode.INVISIBLE_ICON),
}

enum class SkipButtonType(val key: String, internal val value: CountdownRenderMode) {
    PROGRESSBAR_WITH_CLOSE("progressbar_with_close", CountdownRenderMode.PROGRESS_ICON),
    TEXT_WITH_CLOSE("text_with_close", CountdownRenderMode.TEXT_ICON),
}

internal enum class AdError {
    PARSE_RESPONSE_ERROR,
}
