/*
 * Captures the position of a click together with the layout size and the close view's position and
 * size, read from live views at build time. Only the close view's width is recorded as its size.
 */
package io.voodoo.adn.xenoss.internal.ui

import android.view.View

data class ClickCoordinate(
        val coordinate: XYCoordinate,
        val layoutWidth: Int?,
        val layoutHeight: Int?,
        val closeCoordinate: XYCoordinate?,
        val closeSize: Int?,
) {
    /**
     * toInt truncates toward zero, so 12.9 gives 12.
     */
    fun clickX(): Int = coordinate.x.toInt()
    fun clickY(): Int = coordinate.y.toInt()
    fun closeX(): Int? = closeCoordinate?.x?.toInt()
    fun closeY(): Int? = closeCoordinate?.y?.toInt()

    companion object {
        // Returns null when xy is null or when reading the views throws.
        fun build(xy: XYCoordinate?, layout: View, close: View): ClickCoordinate? {
            try {
                xy ?: return null
                return ClickCoordinate(xy, layout.width, layout.height, XYCoordinate(close.x, close.y), close.width)
            } catch (e: Exception) {
                return null
            }
        }
    }
}
