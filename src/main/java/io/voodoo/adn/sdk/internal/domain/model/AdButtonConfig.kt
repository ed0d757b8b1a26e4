package io.voodoo.adn.sdk.internal.domain.model

/**
 * Position, size and colour of a button; every field may be null.
 */
open class AdButtonConfig(
    open val position: AdButtonPosition?,
    open val size: AdButtonSize?,
    open val color: Int?,
)
