/*
 * Caches the device advertising ID, its limit-ad-tracking flag and the app set ID from Google Play
 * services. get fetches each value only when missing or when forced, then returns this same
 * instance. A failed fetch is logged and keeps the earlier values.
 */
package io.voodoo.adn.sdk.internal.domain.model

import android.content.Context

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.appset.AppSet

import io.voodoo.adn.sdk.internal.domain.utils.await
import io.voodoo.adn.sdk.internal.logger.AdnLogger

class AdvertisingInfo(
    val context: Context
) {
    private var deviceAdvertisingId: String? = null
    private var deviceAppSetId: String? = null
    private var limitAdTrackingEnabled: Boolean = false

    private fun updateAdvertisingId() {
        runCatching {
            // This call blocks while it reads from Play services.
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            limitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled
            deviceAdvertisingId = adInfo.id
        }.onFailure { AdnLogger.e(TAG, it) }
    }

    private suspend fun updateAppSetId() {
        runCatching {
            val appSetIdInfo = AppSet.getClient(context).appSetIdInfo
            deviceAppSetId = appSetIdInfo.await().id
        }.onFailure { AdnLogger.e(TAG, it) }
    }

    /**
     * The ID stays cached, but it is withheld while tracking is limited.
     */
    fun advertisingId() = if (limitAdTrackingEnabled) null else deviceAdvertisingId

    fun appSetId() = deviceAppSetId

    suspend fun get(
        forceRefresh: Boolean = false
    ): AdvertisingInfo = apply {
        // A failed fetch leaves the ID null, so the next call retries it.
        if (forceRefresh || deviceAdvertisingId == null) updateAdvertisingId()
        if (forceRefresh || deviceAppSetId == null) updateAppSetId()
    }

    fun isLimitAdTracking() = limitAdTrackingEnabled

    companion object {
        const val TAG = "AdvertisingInfo"
    }
}
