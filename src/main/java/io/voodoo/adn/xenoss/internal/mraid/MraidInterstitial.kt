package io.voodoo.adn.xenoss.internal.mraid

import android.app.Activity
import android.widget.FrameLayout
import io.voodoo.adn.xenoss.internal.mraid.model.MraidPlacementType
import io.voodoo.adn.xenoss.Destroyable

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
        // A close from the creative finishes the ad screen, which reports the close; without the
        // screen it is reported here.
        onClose = { MraidActivity.weakActivity?.finish() ?: onClose() },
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
     * Calls the close callback directly, without going through mraidAd, so a close forced by the
     * host reports the same event as a close from the creative.
     */
    fun onForceClose() = onClose.invoke()

    fun onViewShown() {
        onShown()
    }

    fun show() {
        mraidAd.show()
    }

    fun view(): FrameLayout = mraidAd.adView()
}
