package io.voodoo.adn.xenoss.internal.ui

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

internal fun Int.secondToMillis(): Long = this * 1000L

internal fun Long.millisToSecond(): Long = this / 1000L

/**
 * Like a click listener, but also gives where the view was last touched, or null when the click
 * came without a touch.
 */
@SuppressLint("ClickableViewAccessibility")
internal fun View.setCoordinateClickListener(onClick: (XYCoordinate?) -> Unit) {
    var lastTouch: XYCoordinate? = null
    setOnTouchListener { _, event ->
        if (event.action == MotionEvent.ACTION_DOWN) lastTouch = XYCoordinate(event.x, event.y)
        false
    }
    setOnClickListener { onClick(lastTouch) }
}
