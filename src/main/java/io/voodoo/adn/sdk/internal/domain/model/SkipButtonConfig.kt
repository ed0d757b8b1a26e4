/*
 * Skip button settings: AdButtonConfig's position, size and color, plus type, delay, clickable
 * ratio and enabled flag, all nullable.
 */
package io.voodoo.adn.sdk.internal.domain.model

data class SkipButtonConfig(
    override val position: AdButtonPosition?,
    override val size: AdButtonSize?,
    override val color: Int?,
    val type: SkipButtonType?,
    val delay: AdButtonDelaySeconds?,
    val clickableRatio: AdButtonClickRatio?,
    val enabled: Boolean?,
) : AdButtonConfig(position, size, color)
