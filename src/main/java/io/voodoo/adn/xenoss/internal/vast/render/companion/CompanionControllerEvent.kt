/*
 * Events that the companion controller publishes: click-through, dismissal, display, and an error
 * with an optional message.
 */
package io.voodoo.adn.xenoss.internal.vast.render.companion

sealed class CompanionControllerEvent {
    object ClickThrough: CompanionControllerEvent()
    object Dismiss: CompanionControllerEvent()
    object Displayed: CompanionControllerEvent()
    data class Error(val message: String? = null): CompanionControllerEvent()
}
