/*
 * Holds per-edge margins, which alignChild applies through ConstraintSet.setMargin.
 */
package io.voodoo.adn.xenoss.internal.ui

internal data class ViewMargins(
    val start: Int,
    val top: Int,
    val end: Int,
    val bottom: Int
)
