/*
 * Contract for network state: a suspending wait for a connection, a quick availability check, and
 * the current connection's metered flag and type, which may be null.
 */
package io.voodoo.adn.xenoss.internal.utils

interface ConnectionStatusService {
    /**
     * Suspends until there is a connection.
     */
    suspend fun awaitConnection(): ConnectionInfo
    fun isNetworkAvailable(): Boolean
    fun currentConnectionInfo(): ConnectionInfo?
}

data class ConnectionInfo(val isMetered: Boolean, val type: ConnectionType)

enum class ConnectionType {
    Unknown,
    WIFI,
    Ethernet,
    Mobile,
    Mobile2g,
    Mobile3g,
    Mobile4g,
    Mobile5g,
    MobileUnknown,
}
