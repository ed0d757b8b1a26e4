package io.voodoo.adn.sdk.internal.domain.service

internal interface NetworkStateService {
    /**
     * The name of the current connection type, or "none" when offline.
     */
    fun currentConnectionType(): String

    fun isNetworkAvailable(): Boolean
}
