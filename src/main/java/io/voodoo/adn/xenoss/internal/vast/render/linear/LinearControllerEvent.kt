/*
 * Defines the closed set of outcomes a linear ad controller reports: skip, completion,
 * click-through with an optional tap position, errors and display.
 */
package io.voodoo.adn.xenoss.internal.vast.render.linear

import io.voodoo.adn.xenoss.internal.ui.ClickCoordinate

internal sealed class LinearControllerEvent {
    /**
     * Skip success
     */
    object Skip : LinearControllerEvent()

    /**
     * Complete success
     */
    object Complete : LinearControllerEvent()

    /**
     * Click through success
     */
    data class ClickThrough(val clickCoordinate: ClickCoordinate?) : LinearControllerEvent()

    /**
     * The message is optional and defaults to null.
     */
    data class Error(val message: String? = null) : LinearControllerEvent()

    /**
     * For ad displayed event
     */
    object Displayed : LinearControllerEvent()
}
