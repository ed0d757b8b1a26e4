/*
 * Wraps an interstitial MRAID ad for use as a web end card, forwarding its click, close and
 * load-error events to listeners set after construction. A successful load reports nothing, and
 * load, show and view go straight to the wrapped ad.
 */
package io.voodoo.adn.xenoss.internal.mraid

import android.content.Context
import android.widget.FrameLayout
import io.voodoo.adn.xenoss.internal.mraid.model.MraidPlacementType
import io.voodoo.adn.xenoss.Destroyable

internal class WebEndCard(context: Context) : Destroyable {
    private val mraidAd = MraidBase(
        context = context,
        placementType = MraidPlacementType.Interstitial,
        onLoaded = {},
        onLoadFailed = { errorListener?.invoke(it) },
        onClick = { clickListener?.invoke() },
        onClose = { closeListener?.invoke() },
    ).apply {
        // Turned off for this card only; the click event is still passed to the click listener.
        setExternalUrlRedirectionEnabled(false)
    }

    /**
     * Each listener is read when its event fires, so it can be set after construction; an event
     * that fires before its listener is set is dropped.
     */
    private var clickListener: (() -> Unit)? = null
    private var closeListener: (() -> Unit)? = null
    private var errorListener: ((String) -> Unit)? = null

    override fun destroy() {
        mraidAd.destroy()
    }

    suspend fun load(content: String) {
        mraidAd.load(content)
    }

    fun setClickListener(listener: () -> Unit) {
        this.clickListener = listener
    }

    fun setCloseListener(listener: () -> Unit) {
        this.closeListener = listener
    }

    fun setErrorListener(listener: (String) -> Unit) {
        this.errorListener = listener
    }

    fun show() {
        mraidAd.show()
    }

    fun view(): FrameLayout = mraidAd.adView()
}
