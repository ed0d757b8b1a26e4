/*
 * Holds the width and height that alignChild passes to ConstraintSet size constraints.
 */
package io.voodoo.adn.xenoss.internal.ui

internal data class ViewSize(
    val width: Int,
    val height: Int
)
