/*
 * Holds a primary icon value and a secondary one defaulting to -1.
 */
package io.voodoo.adn.xenoss.internal.ui

internal data class ViewIcons(
    val primary: Int,
    val secondary: Int = -1
)
