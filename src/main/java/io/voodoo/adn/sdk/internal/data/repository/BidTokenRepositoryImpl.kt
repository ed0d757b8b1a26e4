/*
 * Builds base64 bid tokens for interstitial and rewarded placements. On each call, buildBidToken
 * bumps a global counter and a per-placement counter. If privacy allows, it collects device,
 * connectivity and advertising data through tokenWithDeviceInfo, which starts from the extra
 * parameters. It then adds the index, date, version and test fields and encodes the result. Any
 * failure is logged and returned as an error CallResult.
 */
package io.voodoo.adn.sdk.internal.data.repository

import io.voodoo.adn.sdk.internal.data.utils.CallResult
import io.voodoo.adn.sdk.internal.data.utils.toBase64
import io.voodoo.adn.sdk.internal.data.utils.utcNow
import io.voodoo.adn.sdk.internal.domain.repository.BidTokenRepository
import io.voodoo.adn.sdk.internal.domain.service.LocalDataService
import io.voodoo.adn.sdk.internal.domain.service.NetworkStateService
import io.voodoo.adn.sdk.internal.logger.AdnLogger
import io.voodoo.adn.sdk.open.AdnAdPlacement
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject

/**
 * [BidTokenRepository] default implementation
 *
 * @property localDataService [LocalDataService].
 * @property networkService [NetworkStateService].
 * @constructor
 */
internal class BidTokenRepositoryImpl(
    private val localDataService: LocalDataService,
    private val networkService: NetworkStateService
) : BidTokenRepository {

    /**
     * This counter is shared by all placements. Each placement also has its own counter.
     * AtomicInteger gives concurrent calls distinct values. For example, an interstitial call
     * followed by a rewarded call gets global indices 1 and 2, and placement index 1 for each.
     */
    private var tokenIndex = AtomicInteger(0)
    private var interstitialTokenIndex = AtomicInteger(0)
    private var rewardedTokenIndex = AtomicInteger(0)

    /**
     * Get extra parameters json object
     */
    private fun extraParameters(): JSONObject {
        // A null or malformed extra-parameters string yields an empty object, so the token is
        // still built without them.
        return try {
            localDataService.extraParameters.bidTokenJsonParams
                ?.let { JSONObject(it) }
                ?: JSONObject()
        } catch (e: Exception) {
            JSONObject()
        }
    }

    /**
     * Generate a token with device info
     *
     * @return [JSONObject].
     */
    private suspend fun tokenWithDeviceInfo(): JSONObject {
        val device = localDataService.deviceInfo
        val advertisingInfo = localDataService.advertisingInfo

        // Device values are put on top of the extra parameters. If a key is the same, the device
        // value replaces the extra one.
        val deviceJson = extraParameters()
        deviceJson.put(AIRPLANE_MODE_ENABLE, device.isAirplaneModeEnabled())
        deviceJson.put(CONNECTIVITY, networkService.currentConnectionType())
        deviceJson.put(BATTERY, device.batteryLevel())
        deviceJson.put(BATTERY_SAVER_ENABLE, device.isBatterySaverEnabled())
        deviceJson.put(BATT_CHARGE, device.isBatteryCharging())
        deviceJson.put(BLUETOOTH, device.isBluetoothEnabled())
        deviceJson.put(DARK_MODE_ENABLE, device.isNightModeEnabled())
        deviceJson.put(AVAILABLE_DISK_SPACE, device.availableDiskSpaceInMB())
        deviceJson.put(TOTAL_DISK_SPACE, device.totalDiskSpaceInMB())
        deviceJson.put(DO_NOT_DIST, device.doNotDisturbStatus())
        deviceJson.put(HEADSET, device.hasHeadset())
        deviceJson.put(SOUND_ENABLE, device.isSoundEnabled())
        deviceJson.put(PPI, device.ppi)
        deviceJson.put(ORIENTATION, device.orientation())
        deviceJson.put(IS_WALKING, device.isWalking())
        deviceJson.put(DEVICE_MODEL, device.model)
        deviceJson.put(DEVICE_MANUFACTURER, device.manufacturer)
        val languages = JSONArray()
        device.keyboardLanguages().forEach {
            languages.put(it)
        }
        deviceJson.put(KEYBOARD_LANG, languages)

        // Advertising info
        advertisingInfo.get().advertisingId()?.takeIf { it.isNotEmpty() }?.let {
            deviceJson.put(GAID, it)
        }
        advertisingInfo.get().appSetId()?.takeIf { it.isNotEmpty() }?.let {
            deviceJson.put(APPSET_ID, it)
        }
        // The limit-ad-tracking flag is encoded as 1 for true and 0 for false.
        deviceJson.put(
            LIMIT_AD_TRACKING, when (advertisingInfo.get().isLimitAdTracking()) {
                true -> 1
                false -> 0
            }
        )
        return deviceJson
    }

    override suspend fun buildBidToken(adPlacement: AdnAdPlacement): CallResult<String> {
        return try {
            // Both counters are incremented before any step that can fail. A call that later
            // errors still uses up its indices, so the next successful token shows a gap.
            val globalIndex = tokenIndex.incrementAndGet()
            val placementIndex = when (adPlacement) {
                AdnAdPlacement.INTERSTITIAL -> interstitialTokenIndex
                AdnAdPlacement.REWARDED -> rewardedTokenIndex
            }.incrementAndGet()

            val privacyInfo = localDataService.privacyInfo
            val appInfo = localDataService.appInfo
            val testMode = when (localDataService.isTestMode()) {
                true -> 1
                false -> 0
            }

            // When device info may not be sent, the token starts empty, without the extra
            // parameters. It then holds only the index, date, version, app version and test-mode
            // fields.
            val json = if (!privacyInfo.canSendDeviceInfo()) {
                JSONObject()
            } else {
                tokenWithDeviceInfo()
            }

            // These fields are written last, so they replace any same-named key that came from the
            // extra parameters.
            json.put(GLOBAL_TOKEN_INDEX, globalIndex)
            json.put(TOKEN_INDEX, placementIndex)
            json.put(UTC_DATE, utcNow())
            json.put(SDK_VERSION, "2.5.15")
            json.put(APP_VERSION, appInfo.appVersion)
            json.put(TEST_MODE, testMode)

            CallResult.success(json.toBase64())
        } catch (e: Exception) {
            AdnLogger.e(TAG, e)
            CallResult.error(e)
        }
    }

    companion object {
        const val TAG = "BidTokenRepository"
    }
}
