/*
 * Tracks the device's current network connection and publishes it through a state flow that holds
 * null while no usable connection is known. Construction starts tracking once. On API 24 and above
 * it refreshes immediately, then refreshes on capability changes and clears on loss through a
 * default-network callback. Older releases poll every three seconds on the main dispatcher. Each
 * refresh derives the type and metered flag from the active network info. Callers read the latest
 * value, suspend until a non-null value appears, or ask separately whether an internet-capable
 * network exists.
 */
package io.voodoo.adn.xenoss.internal.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager

import androidx.annotation.RequiresApi
import androidx.core.net.ConnectivityManagerCompat

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

class ConnectionStatusServiceImpl(context: Context) : ConnectionStatusService {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Null means no connected network is known; it becomes null on network loss and whenever the
     * active network info is absent or not connected.
     */
    private val currentConnectionInfoEvent = MutableStateFlow<ConnectionInfo?>(null)
    /**
     * Polling coroutines run on the main dispatcher, so legacy refreshes happen on the UI thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Set on the first start so the callback or polling loop is started at most once per instance.
     */
    private val isListen = AtomicBoolean(false)
    private val networkCallback = NetworkStateCallback()
    private var job: Job? = null

    init {
        startListenNetworkState()
    }

    /**
     * Any exception from the system query becomes a non-metered Unknown connection, which
     * awaitConnection then accepts because it is non-null.
     */
    private fun getConnectionInfo(): ConnectionInfo? =
            try {
                legacyConnectionInfo()
            } catch (e: Exception) {
                ConnectionInfo(false, ConnectionType.Unknown)
            }


    /**
     * Maps a telephony subtype to a generation; e.g. NETWORK_TYPE_LTE gives Mobile4g, and any code
     * not listed gives MobileUnknown.
     */
    private fun mobileConnectionType(networkType: Int) = when (networkType) {
        TelephonyManager.NETWORK_TYPE_EDGE,
        TelephonyManager.NETWORK_TYPE_GPRS,
        TelephonyManager.NETWORK_TYPE_CDMA,
        TelephonyManager.NETWORK_TYPE_1xRTT,
        TelephonyManager.NETWORK_TYPE_IDEN -> ConnectionType.Mobile2g
        TelephonyManager.NETWORK_TYPE_HSPA,
        TelephonyManager.NETWORK_TYPE_HSDPA,
        TelephonyManager.NETWORK_TYPE_UMTS,
        TelephonyManager.NETWORK_TYPE_HSUPA,
        TelephonyManager.NETWORK_TYPE_EHRPD,
        TelephonyManager.NETWORK_TYPE_EVDO_0,
        TelephonyManager.NETWORK_TYPE_EVDO_A,
        TelephonyManager.NETWORK_TYPE_EVDO_B,
        TelephonyManager.NETWORK_TYPE_HSPAP -> ConnectionType.Mobile3g
        TelephonyManager.NETWORK_TYPE_LTE -> ConnectionType.Mobile4g
        TelephonyManager.NETWORK_TYPE_NR -> ConnectionType.Mobile5g
        else -> ConnectionType.MobileUnknown
    }

    @Suppress("DEPRECATION")
    private fun legacyConnectionInfo(): ConnectionInfo? =
            connectivityManager.activeNetworkInfo?.takeIf { it.isConnected }?.let {
                ConnectionInfo(
                        isMetered = ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager),
                        type = when (it.type) {
                            ConnectivityManager.TYPE_WIFI -> ConnectionType.WIFI
                            ConnectivityManager.TYPE_MOBILE -> mobileConnectionType(it.subtype)
                            ConnectivityManager.TYPE_ETHERNET -> ConnectionType.Ethernet
                            else -> ConnectionType.Unknown
                        }
                )
            }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun modernConnectionInfo(): ConnectionInfo? =
            connectivityManager.activeNetwork?.let { network ->
                connectivityManager.getNetworkCapabilities(network)?.takeIf {
                    it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                }?.let {
                    ConnectionInfo(
                            isMetered = ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager),
                            type = when {
                                it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectionType.WIFI
                                it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ConnectionType.Ethernet
                                it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> ConnectionType.Mobile
                                else -> ConnectionType.Unknown
                            }
                    )
                }
            }

    private fun refreshCurrentConnectionInfo() {
        // StateFlow ignores a value equal to the current one, so repeated identical polls do not
        // wake collectors again.
        currentConnectionInfoEvent.value = getConnectionInfo()
    }

    private fun resetCurrentConnectionInfo() {
        // After a loss, awaitConnection callers suspend until the next capability change or
        // refresh publishes a value.
        currentConnectionInfoEvent.value = null
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun startModernListener() {
        // Refreshes once before registering so the flow holds a value before any callback fires.
        refreshCurrentConnectionInfo()
        // registerDefaultNetworkCallback needs API 24, which is why startListenNetworkState gates
        // this path on N rather than M.
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
    }

    private fun startLegacyListener() {
        // Endless loop that re-reads the connection state every CONNECTION_LEGACY_LOOP_DELAY
        // milliseconds; its handle is kept in job.
        job = scope.launch {
            while (true) {
                refreshCurrentConnectionInfo()
                delay(CONNECTION_LEGACY_LOOP_DELAY)
            }
        }
    }

    private fun startListenNetworkState() {
        if (!isListen.get()) {
            isListen.set(true)
            // API 24 and above use the callback; older releases fall back to polling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                startModernListener()
            } else {
                startLegacyListener()
            }
        }
    }

    override suspend fun awaitConnection(): ConnectionInfo {
        // Refreshing first lets an existing connection return at once. Otherwise first suspends
        // until a refresh, callback or poll publishes a non-null value. The !! cannot fail because
        // the predicate excludes null.
        refreshCurrentConnectionInfo()
        return currentConnectionInfoEvent.first { it != null }!!
    }

    @Suppress("DEPRECATION")
    override fun isNetworkAvailable(): Boolean =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager.activeNetwork?.let {
                    connectivityManager.getNetworkCapabilities(it)?.run {
                        hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    }
                } ?: false
            } else {
                connectivityManager.activeNetworkInfo?.isConnected ?: false
            }

    override fun currentConnectionInfo(): ConnectionInfo? = currentConnectionInfoEvent.value

    /**
     * Its callbacks arrive on a system thread; this is safe for the flow because writes to a
     * MutableStateFlow value are thread-safe.
     */
    private inner class NetworkStateCallback : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            refreshCurrentConnectionInfo()
        }

        /**
         * Loss of the default network clears the value instead of recomputing it.
         */
        override fun onLost(network: Network) {
            super.onLost(network)
            resetCurrentConnectionInfo()
        }
    }

    private companion object {
        /**
         * Polling interval in milliseconds for releases below API 24.
         */
        const val CONNECTION_LEGACY_LOOP_DELAY = 3000L
    }
}
