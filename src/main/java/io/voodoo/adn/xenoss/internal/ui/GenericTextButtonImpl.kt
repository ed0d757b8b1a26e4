/*
 * Text view used as a button: render sets its text from a string resource id, its colors and its
 * size, and setVisible switches it between VISIBLE and GONE. It sets no click handling of its own.
 */
package io.voodoo.adn.xenoss.internal.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

internal class GenericTextButtonImpl(
    context: Context,
    attrs: AttributeSet?,
) : AppCompatTextView(context, attrs), GenericTextButton {

    init {
        gravity = Gravity.CENTER
    }

    override val viewId: Int
        get() = id

    override fun setVisible(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun render(render: TextButtonRender) {
        setText(render.text)
        setTextColor(render.textColor)
        setBackgroundColor(render.backgroundColor)
        // Assigning textSize sets the size in sp, so DEFAULT_TEXT_SIZE of 14f means 14sp.
        textSize = render.textSize
    }
}
