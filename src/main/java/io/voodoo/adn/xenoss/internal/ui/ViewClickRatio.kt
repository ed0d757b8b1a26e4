/*
 * Holds a float ratio and an optional ratio for after a click.
 */
package io.voodoo.adn.xenoss.internal.ui

internal data class ViewClickRatio(
    val value: Float,
    val valueAfterClick: Float? = null
)
