package io.voodoo.adn.xenoss.internal.ui

import androidx.lifecycle.Lifecycle
import io.voodoo.adn.xenoss.Destroyable

/**
 * A button that can be clicked only once its countdown has reached zero.
 */
internal interface CountdownButton : Destroyable {
    val viewId: Int
    fun registerLifeCycle(lifecycle: Lifecycle)
    fun setCountdown(initialTime: Long, renderMode: CountdownRenderMode)
    fun startCountdown()
    fun setOnClick(onClick: () -> Unit)
    fun render(render: CountdownButtonRender)
    fun setClickSizeRatioAfterClick()
    fun cancelCountDown()
    fun setVisible(visible: Boolean)
    fun setDebuggable(debugEnabled: Boolean)
}

/**
 * A button that shows one of two icons.
 */
internal interface GenericIconButton {
    val viewId: Int
    fun setVisible(visible: Boolean)
    fun setOnClick(onClick: () -> Unit)
    fun render(render: IconButtonRender)
    fun showPrimaryIcon()
    fun showSecondaryIcon()
}

internal interface GenericTextButton {
    val viewId: Int
    fun setVisible(visible: Boolean)
    fun render(render: TextButtonRender)
}
