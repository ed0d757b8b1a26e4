/*
 * The local state that bid tokens and events draw on: device, app, advertising, mediation and
 * privacy info, plus extra parameters. It also has setters for the flags the host app or mediation
 * passes in.
 */
package io.voodoo.adn.sdk.internal.domain.service

import android.content.Context
import io.voodoo.adn.sdk.internal.domain.model.AdvertisingInfo
import io.voodoo.adn.sdk.internal.domain.model.AppInfo
import io.voodoo.adn.sdk.internal.domain.model.DeviceInfo
import io.voodoo.adn.sdk.internal.domain.model.ExtraParameters
import io.voodoo.adn.sdk.internal.domain.model.MediationInfo
import io.voodoo.adn.sdk.internal.domain.model.PrivacyInfo
import io.voodoo.adn.sdk.open.AdnMediationType

internal interface LocalDataService {
    val deviceInfo: DeviceInfo
    val appInfo: AppInfo
    val advertisingInfo: AdvertisingInfo
    val mediationInfo: MediationInfo
    val privacyInfo: PrivacyInfo
    val extraParameters: ExtraParameters

    /**
     * Receives the Context that the info objects are built from. The interface does not say
     * whether the properties may be read before this call.
     */
    fun init(context: Context)
    fun isTestMode(): Boolean
    fun saveMediationType(mediationType: AdnMediationType)
    fun setTestMode(isTestMode: Boolean)
    fun updateAdsEnforcement(adsEnforcement: Boolean)
    fun getBidTokenExtraParams(): String
    /**
     * Accepts null, unlike the other update methods. ExtraParameters keeps the JSON as a non-null
     * String that defaults to empty.
     */
    fun updateBidTokenExtraParams(json: String?)
    fun updateHasUserConsent(hasConsent: Boolean)
    fun updateIsAgeRestrictedUser(ageRestrictedUser: Boolean)
    fun updateIsTestMode(isTesting: Boolean)
}
