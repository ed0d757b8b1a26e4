/*
 * Closed set of events: four carry no data, and two carry the AssetType involved, so a when over
 * this sealed class can cover every case without an else branch.
 */
package io.voodoo.adn.xenoss.internal.vast.render.ad

import io.voodoo.adn.xenoss.internal.ui.AssetType
import io.voodoo.adn.xenoss.internal.ui.ClickCoordinate

internal sealed class VastAdControllerEvent {
    object Skip : VastAdControllerEvent()
    object Dismiss : VastAdControllerEvent()
    object Impression : VastAdControllerEvent()
    data class Error(val assetType: AssetType, val message: String? = null) :
        VastAdControllerEvent()

    /**
     * clickCoordinate defaults to null, so a click can be reported without a position.
     */
    data class ClickThrough(
        val assetType: AssetType,
        val clickCoordinate: ClickCoordinate? = null
    ) : VastAdControllerEvent()

    object Complete : VastAdControllerEvent()
}
