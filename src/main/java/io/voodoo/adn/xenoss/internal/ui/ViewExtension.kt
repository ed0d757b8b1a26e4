/*
 * Helpers that place a child of a ConstraintLayout in one parent corner with a size and margins,
 * or scale it to a fraction of the parent. They also convert dp to pixels and parse color strings.
 * The three typed alignChild overloads pass values into the general alignChild, which edits a
 * cloned ConstraintSet and applies it back. Every layout helper swallows any Throwable, so a
 * failure leaves the layout unchanged without notice.
 */
package io.voodoo.adn.xenoss.internal.ui

import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP

/**
 * Each typed overload takes the id from the child and the alignment, size and margins from its
 * render object.
 */
internal fun ConstraintLayout.alignChild(child: CountdownButton, render: CountdownButtonRender) {
    alignChild(child.viewId, render.alignment, render.size, render.margins)
}

internal fun ConstraintLayout.alignChild(child: GenericTextButton, render: TextButtonRender) {
    alignChild(child.viewId, render.alignment, render.size, render.margins)
}

internal fun ConstraintLayout.alignChild(child: GenericIconButton, render: IconButtonRender) {
    alignChild(child.viewId, render.alignment, render.size, render.margins)
}

/**
 * Truncates toward zero: with density 2.625, 10.dp is 26.25 pixels, which gives 26.
 */
internal val Int.dp
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Returns null instead of throwing when Color.parseColor rejects the string.
 */
internal fun String.color(): Int? = try {
    Color.parseColor(this)
} catch (parseColorError: Exception) {
    null
}

internal fun ConstraintLayout.alignChild(
    viewId: Int,
    alignment: ViewAlignment,
    size: ViewSize,
    margins: ViewMargins? = null
) = try {
    val set = ConstraintSet()
    // Cloning keeps every other child's constraints, so applyTo changes only this view.
    set.clone(this)

    // Anchor the view to the requested parent corner
    when (alignment) {
        // Clearing the opposite edges stops an earlier alignment from leaving the view stretched
        // between two sides.
        ViewAlignment.TOP_START -> {
            set.clear(viewId, BOTTOM)
            set.clear(viewId, END)
            set.connect(viewId, TOP, PARENT_ID, TOP)
            set.connect(viewId, START, PARENT_ID, START)
        }

        ViewAlignment.TOP_END -> {
            set.clear(viewId, BOTTOM)
            set.clear(viewId, START)
            set.connect(viewId, TOP, PARENT_ID, TOP)
            set.connect(viewId, END, PARENT_ID, END)
        }

        ViewAlignment.BOTTOM_START -> {
            set.clear(viewId, TOP)
            set.clear(viewId, END)
            set.connect(viewId, BOTTOM, PARENT_ID, BOTTOM)
            set.connect(viewId, START, PARENT_ID, START)
        }

        ViewAlignment.BOTTOM_END -> {
            set.clear(viewId, TOP)
            set.clear(viewId, START)
            set.connect(viewId, BOTTOM, PARENT_ID, BOTTOM)
            set.connect(viewId, END, PARENT_ID, END)
        }

        else -> {

        }
    }

    // Height & width settings
    set.constrainHeight(viewId, size.height)
    // Size values go straight to ConstraintSet, so they are pixels or ConstraintSet's size
    // constants.
    set.constrainWidth(viewId, size.width)

    // Margin settings
    margins?.let {
        // With null margins, the view keeps its previous margins.
        set.setMargin(viewId, TOP, it.top)
        set.setMargin(viewId, BOTTOM, it.bottom)
        set.setMargin(viewId, START, it.start)
        set.setMargin(viewId, END, it.end)
    }

    set.applyTo(this)
} catch (_: Throwable) {

}

/**
 * The ratio is a fraction of the parent on both axes, so 0.5 gives half the width and half the
 * height.
 */
internal fun ConstraintLayout.resizeChild(child: View, sizeRatio: Float) = try {
    val viewId = child.id
    val set = ConstraintSet()
    set.clone(this)
    set.constrainPercentHeight(viewId, sizeRatio)
    set.constrainPercentWidth(viewId, sizeRatio)
    set.applyTo(this)
} catch (_: Throwable) {

}

/**
 * Does nothing when the parent is null or not a ViewGroup.
 */
internal fun View.detachFromParent() = try {
    (parent as? ViewGroup)?.removeView(this)
} catch (_: Throwable) {

}
