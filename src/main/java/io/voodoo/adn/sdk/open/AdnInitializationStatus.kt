/*
 * The stages of SDK initialization that AdnInitializationCallback reports.
 */
package io.voodoo.adn.sdk.open

enum class AdnInitializationStatus {
    NOT_INITIALIZED,
    INITIALIZING,
    INITIALIZED_SUCCESS,
    INITIALIZED_FAILURE,
}
