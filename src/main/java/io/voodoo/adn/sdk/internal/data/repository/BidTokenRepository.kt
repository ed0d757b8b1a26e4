/*
 * Builds a base64 error token and declares the JSON key names used for bid tokens.
 * buildBidTokenError puts the SDK version and the error text into a JSONObject and encodes it with
 * toBase64. If that fails, it returns a fixed fallback string. The public keys are the field names
 * that BidTokenRepositoryImpl writes into the token.
 */
package io.voodoo.adn.sdk.internal.data.repository

import io.voodoo.adn.sdk.internal.data.utils.toBase64
import org.json.JSONObject

/**
 * Build a token error base 64 string.
 *
 * @param error [String] the error description.
 */
internal fun buildBidTokenError(error: String): String {
    // The token carries two fields, the SDK version and the given error text under the token error
    // key.
    return try {
        val json = JSONObject()
        json.put(SDK_VERSION, "2.5.15")
        json.put(TOKEN_ERROR, error)
        json.toBase64()
    } catch (e: Exception) {
        // Any exception while building or encoding the JSON returns the fixed constant instead.
        // This means the function always returns some base64 string and never throws.
        UNKNOWN_ERROR_BASE_64
    }
}

// Constants
internal const val GLOBAL_TOKEN_INDEX = "global_token_index"
/**
 * These keys name the fields of the bid token JSON. The device-related keys are written only when
 * privacy allows it. The index, date, version and test keys are always written.
 */
internal const val TOKEN_INDEX = "token_index"
internal const val UTC_DATE = "utc_date"
internal const val SDK_VERSION = "sdk_version"
internal const val APP_VERSION = "app_version"
internal const val TEST_MODE = "test_mode"
internal const val AIRPLANE_MODE_ENABLE = "airplane_mode_enable"
internal const val CONNECTIVITY = "connectivity"
internal const val BATTERY = "battery"
internal const val BATTERY_SAVER_ENABLE = "battery_saver_enable"
internal const val BATT_CHARGE = "batt_charge"
internal const val BLUETOOTH = "bluetooth"
internal const val DARK_MODE_ENABLE = "dark_mode_enable"
internal const val AVAILABLE_DISK_SPACE = "available_disk_space"
internal const val TOTAL_DISK_SPACE = "total_disk_space"
internal const val DO_NOT_DIST = "do_not_dist"
internal const val HEADSET = "headset"
internal const val SOUND_ENABLE = "sound_enable"
internal const val PPI = "ppi"
internal const val ORIENTATION = "orientation"
internal const val IS_WALKING = "is_walking"
internal const val DEVICE_MODEL = "device_model"
internal const val DEVICE_MANUFACTURER = "device_manufacturer"
internal const val KEYBOARD_LANG = "keyboard_lang"
internal const val GAID = "gaid"
internal const val APPSET_ID = "appset_id"
internal const val LIMIT_AD_TRACKING = "limit_ad_tracking"
/**
 * This is the prebuilt fallback returned by buildBidTokenError when encoding fails.
 */
private const val UNKNOWN_ERROR_BASE_64 = "eyJ0b2tlbl9lcnJvciI6ICJ1bmtub3duIGVycm9yIn0="
/**
 * This is the key under which the error text is stored. It is private, so only buildBidTokenError
 * uses it.
 */
private const val TOKEN_ERROR = "token_error"
