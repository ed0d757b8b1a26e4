/*
 * Holds the SDK's locally gathered state: device, app and advertising details built from the
 * application context, plus mutable mediation, privacy, test-mode and bid-token settings. init
 * must run before deviceInfo, appInfo or advertisingInfo are read, because those lateinit
 * properties throw until assigned. init also starts a background advertising fetch, so readers may
 * see advertisingInfo before that fetch completes.
 */
package io.voodoo.adn.sdk.internal.data.api

import android.content.Context
import io.voodoo.adn.sdk.internal.domain.model.AdvertisingInfo
import io.voodoo.adn.sdk.internal.domain.model.AppInfo
import io.voodoo.adn.sdk.internal.domain.model.DeviceInfo
import io.voodoo.adn.sdk.internal.domain.model.ExtraParameters
import io.voodoo.adn.sdk.internal.domain.model.MediationInfo
import io.voodoo.adn.sdk.internal.domain.model.PrivacyInfo
import io.voodoo.adn.sdk.internal.domain.service.LocalDataService
import io.voodoo.adn.sdk.open.AdnMediationType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class LocalDataServiceImpl : LocalDataService {
    private var testMode = false

    /**
     * Every coroutine launched from scope is a child of this job, so cancelling it would cancel
     * any pending advertising refresh.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.IO + job)


    // Device Information
    override lateinit var deviceInfo: DeviceInfo; private set

    // App Information
    override lateinit var appInfo: AppInfo; private set

    // Advertising Information
    override lateinit var advertisingInfo: AdvertisingInfo; private set

    // Mediation Information
    override val mediationInfo = MediationInfo()

    // Privacy Information
    override val privacyInfo = PrivacyInfo()

    //Additional Information
    override val extraParameters = ExtraParameters()


    /**
     * Creating the data references
     */
    override fun init(context: Context) {
        // Only the application context is handed on, so the info objects do not keep the caller's
        // shorter-lived context.
        val appContext = context.applicationContext

        deviceInfo = DeviceInfo(appContext)
        appInfo = AppInfo(appContext)
        advertisingInfo = AdvertisingInfo(appContext)

        // Must follow the advertisingInfo assignment, since the launched coroutine reads that
        // lateinit property.
        refreshAdvertisingInfo()
    }

    private fun refreshAdvertisingInfo() {
        scope.launch {
            // Runs on the IO dispatcher, off the caller's thread, and its result is discarded
            // here.
            advertisingInfo.get(true)
        }
    }

    override fun isTestMode() = testMode

    override fun saveMediationType(mediationType: AdnMediationType) = mediationInfo.setMediationType(mediationType)

    override fun setTestMode(isTestMode: Boolean) {
        testMode = isTestMode
    }

    override fun updateAdsEnforcement(adsEnforcement: Boolean) {
        privacyInfo.isAdsEnforcement = adsEnforcement
    }

    override fun getBidTokenExtraParams() =
        extraParameters.bidTokenJsonParams

    override fun updateBidTokenExtraParams(json: String?) {
        // A null json leaves the previous params in place rather than clearing them.
        json?.let { extraParameters.bidTokenJsonParams = it }
    }

    override fun updateHasUserConsent(hasConsent: Boolean) {
        privacyInfo.hasUserConsent = hasConsent
    }

    override fun updateIsAgeRestrictedUser(ageRestrictedUser: Boolean) {
        privacyInfo.hasCoppa = ageRestrictedUser
    }

    override fun updateIsTestMode(isTesting: Boolean) {
        // Writes the same flag as setTestMode, which isTestMode then returns.
        setTestMode(isTesting)
    }

}
