/*
 * Holds a pair of float x and y coordinates.
 */
package io.voodoo.adn.xenoss.internal.ui

data class XYCoordinate(
    val x: Float,
    val y: Float
)
