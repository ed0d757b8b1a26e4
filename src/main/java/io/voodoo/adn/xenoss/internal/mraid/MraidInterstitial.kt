package io.voodoo.adn.xenoss.internal.mraid

import android.app.Activity
import android.widget.FrameLayout
import io.voodoo.adn.xenoss.internal.mraid.model.MraidPlacementType
import javax.security.auth.Destroyable

internal class MraidInterstitial(
    activity: Activity,
    onLoaded: () -> Unit,
    onLoadFailed: (error: String) -> Unit,
    onShown: () -> Unit,
    onClick: () -> Unit,
    onClose: () -> Unit,
) : Destroyable {
    private val mraidAd = MraidBase(
        context = activity,
        placementType = MraidPlacementType.Interstitial,
        onLoaded = onLoaded,
        onLoadFailed = onLoadFailed,
        onClick = onClick,
        onClose = onClose,
    )

    private val onShown = onShown
    /**
     * Kept so onForceClose can reach the callback directly.
     */
    private val onClose = onClose

    override fun destroy() {
        mraidAd.destroy()
    }

    suspend fun load(content: String) {
        mraidAd.load(content)
    }

    /**
     * Calls the same close callback given to MraidBase, but without going through mraidAd, so a
     * close forced by the host reports the same event.
     */
    fun onForceClose() = onClose.invoke()

    fun onViewShown() {

    }

    fun show() {
        mraidAd.show()
    }

    fun view(): FrameLayout = mraidAd.adView()
}
