/*
 * Image button for GenericIconButton: render stores the icons and the tint and shows the primary
 * icon, after which showPrimaryIcon and showSecondaryIcon swap the drawable. Before render both do
 * nothing, because icons is still null.
 */
package io.voodoo.adn.xenoss.internal.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton

internal class GenericIconButtonImpl(
    context: Context,
    attrs: AttributeSet?,
) : AppCompatImageButton(context, attrs), GenericIconButton {

    private var icons: ViewIcons? = null

    init {
        // With a transparent background only the tinted icon shows; FIT_CENTER scales it to fit
        // while keeping its aspect ratio.
        setBackgroundColor(Color.TRANSPARENT)
        scaleType = ScaleType.FIT_CENTER
    }

    override val viewId: Int
        get() = id

    override fun setVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden button takes no layout space.
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setOnClick(onClick: () -> Unit) {
        setOnClickListener { onClick() }
    }

    override fun render(render: IconButtonRender) {
        icons = render.icons
        // One tint for every state of the button.
        imageTintList = ColorStateList.valueOf(render.tint)
        showPrimaryIcon()
    }

    override fun showPrimaryIcon() {
        icons?.primary?.let(::setImageResource)
    }

    /**
     * Icons without a secondary one (-1) keep showing the primary icon.
     */
    override fun showSecondaryIcon() {
        icons?.secondary?.takeIf { it != -1 }?.let(::setImageResource)
    }
}
