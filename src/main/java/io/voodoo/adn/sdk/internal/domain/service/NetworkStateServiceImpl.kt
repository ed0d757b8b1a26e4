/*
 * Adapts the shared ConnectionStatusService to the domain NetworkStateService. It reports the
 * connection type's name, or "none" when there is no connection info.
 */
package io.voodoo.adn.sdk.internal.domain.service

import android.content.Context
import io.voodoo.adn.xenoss.internal.utils.ConnectionStatusService
import io.voodoo.adn.xenoss.internal.utils.ConnectionStatusServiceImpl

/**
 * Reads the network state through the shared [ConnectionStatusService].
 */
internal class NetworkStateServiceImpl(
    context: Context,
    private val connectionStatusService: ConnectionStatusService = ConnectionStatusServiceImpl(context),
) : NetworkStateService {

    /**
     * Uses the type enum's name as it is. It falls back to NONE when there is no current
     * connection info or that info has no type.
     */
    override fun currentConnectionType(): String =
        connectionStatusService.currentConnectionInfo()?.type?.name ?: NONE

    override fun isNetworkAvailable(): Boolean = connectionStatusService.isNetworkAvailable()

    private companion object {
        const val NONE = "none"
    }
}
