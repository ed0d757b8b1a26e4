package io.voodoo.adn.sdk.internal.domain.model

/**
 * Configuration for the close button.
 *
 * @property type The type of close button.
 * @property delay The delay before showing the close button.
 * @property clickableRatio The clickable ratio for the close button.
 */
data class CloseButtonConfig(
    override val position: AdButtonPosition?,
    override val size: AdButtonSize?,
    override val color: Int?,
    val type: CloseButtonType?,
    val delay: AdButtonDelaySeconds?,
    val clickableRatio: AdButtonClickRatio?
) : AdButtonConfig(position, size, color)
