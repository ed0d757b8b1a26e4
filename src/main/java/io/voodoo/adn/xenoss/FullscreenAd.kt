package io.voodoo.adn.xenoss

import io.voodoo.adn.xenoss.internal.ui.AssetType
import io.voodoo.adn.xenoss.internal.ui.ClickCoordinate
import kotlin.time.Duration

/**
 * T fixes the listener type and R the options type that show accepts.
 */
interface FullscreenAd<T : FullscreenAd.Listener, R> : Destroyable {

    var listener: T?

    /**
     * The default Duration.INFINITE puts no time limit on loading.
     */
    fun load(timeout: Duration = Duration.INFINITE)

    fun show(options: R)

    /**
     * Defaults declared here apply to every implementation, because Kotlin overrides cannot
     * declare their own default arguments.
     */
    interface Listener {

        /**
         * Called when the ad has failed to load.
         */
        fun onLoadError(message: String? = null)

        /**
         * Called when the ad has successfully loaded.
         */
        fun onLoad()

        /**
         * Called when the ad has timed out while loading.
         * */
        fun onLoadTimeout()

        /**
         * Called when the ad has been shown.
         */
        fun onShow()

        /**
         * Called when the ad failed to be presented.
         */
        fun onShowError(assetType: AssetType, message: String? = null)

        /**
         * Called when the ad has been completed.
         */
        fun onComplete()

        /**
         * Called when the ad has been hidden.
         */
        fun onHide()

        /**
         * Called when the ad has been clicked.
         *
         * @param assetType The [AssetType] of the clicked asset.
         * @param clickCoordinate The [ClickCoordinate] of the ad click. Can be null.
         */
        fun onClick(assetType: AssetType, clickCoordinate: ClickCoordinate? = null)

        /**
         * Called when an impression has been recorded.
         */
        fun onImpression()
    }
}
