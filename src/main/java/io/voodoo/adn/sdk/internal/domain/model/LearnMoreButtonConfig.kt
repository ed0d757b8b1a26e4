/*
 * Learn-more button settings: position, size and color as in AdButtonConfig, plus text color and
 * enabled flag, all nullable.
 */
package io.voodoo.adn.sdk.internal.domain.model

data class LearnMoreButtonConfig(
    override val position: AdButtonPosition?,
    override val size: AdButtonSize?,
    override val color: Int?,
    val textColor: Int?,
    val enabled: Boolean?,
) : AdButtonConfig(position, size, color)
