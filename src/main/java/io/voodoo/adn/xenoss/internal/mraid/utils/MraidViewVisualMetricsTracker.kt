/*
 * Follows one attached view: each global layout of its tree recomputes whether any of the view is
 * on screen and its MRAID metrics in dp, and publishes both through state flows. attachView must
 * come first; until then visibility stays false and no metrics event is emitted, because the
 * metrics flow starts at null and filters nulls out. destroy unhooks the layout listener and drops
 * the view. attachView calls destroy first, so only one view is followed at a time.
 */
package io.voodoo.adn.xenoss.internal.mraid.utils

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import io.voodoo.adn.xenoss.Destroyable
import io.voodoo.adn.xenoss.internal.mraid.model.MraidScreenMetrics
import io.voodoo.adn.xenoss.internal.mraid.model.MraidScreenMetricsEvent
import io.voodoo.adn.xenoss.internal.utils.pxToDp
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull

/**
 * Follows the ad view's layouts: whether any of it is on screen, and where.
 */
internal class MraidViewVisualMetricsTracker(private val context: Context) : Destroyable {
    private var view: View? = null

    /**
     * A StateFlow, so a new collector gets the latest value at once and an equal value set again
     * is not emitted a second time.
     */
    private val _visibilityEvent = MutableStateFlow(false)
    val visibilityEvent: Flow<Boolean> = _visibilityEvent
    val isVisible: Boolean
        get() = _visibilityEvent.value

    private val _screenMetricsEvent = MutableStateFlow<MraidScreenMetricsEvent?>(null)
    val screenMetricsEvent: Flow<MraidScreenMetricsEvent> = _screenMetricsEvent.filterNotNull()

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { update() }

    fun attachView(view: View) {
        destroy()
        this.view = view
        view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        update()
    }

    /**
     * With no view attached, x, y, width and height are 0, and the max size falls back to the
     * display size.
     */
    fun screenMetrics(): MraidScreenMetrics {
        val displayMetrics = context.resources.displayMetrics
        val position = IntArray(2)
        val view = view
        view?.getLocationOnScreen(position)
        val root = view?.rootView
        return MraidScreenMetrics(
            screenWidth = context.pxToDp(displayMetrics.widthPixels),
            screenHeight = context.pxToDp(displayMetrics.heightPixels),
            maxWidth = context.pxToDp(root?.width ?: displayMetrics.widthPixels),
            maxHeight = context.pxToDp(root?.height ?: displayMetrics.heightPixels),
            x = context.pxToDp(position[0]),
            y = context.pxToDp(position[1]),
            width = context.pxToDp(view?.width ?: 0),
            height = context.pxToDp(view?.height ?: 0),
        )
    }

    private fun update() {
        val view = view ?: return
        val rect = Rect()
        // Visible needs all three: the view is shown in its hierarchy, some part of it lies inside
        // the window, and that part is not empty.
        _visibilityEvent.value = view.isShown && view.getGlobalVisibleRect(rect) && !rect.isEmpty
        _screenMetricsEvent.value = MraidScreenMetricsEvent(screenMetrics())
    }

    override fun destroy() {
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        view = null
    }
}
