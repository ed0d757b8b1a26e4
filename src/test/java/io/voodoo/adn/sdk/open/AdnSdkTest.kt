/*
 * Exercises the public AdnSdk API: initialization status, bid token contents, the privacy
 * settings, test mode, extra token params and the verbose log switch. Before each test the SDK is
 * initialized against a started Activity and must report success. After each test the global
 * settings are restored to their defaults so one test cannot change another's tokens. The token
 * helper fetches a bid token through the callback API, waits on a latch and decodes the Base64
 * text into JSON.
 */
package io.voodoo.adn.sdk.open

import android.app.Activity
import android.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdnSdkTest {

    @Before
    fun initialize() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        var status: AdnInitializationStatus? = null
        AdnSdk.initialize(host, AdnMediationType.MAX) { status = it }
        assertEquals(AdnInitializationStatus.INITIALIZED_SUCCESS, status)
    }

    @After
    fun resetSettings() {
        AdnSdk.setAdsEnforcement(false)
        AdnSdk.setHasUserConsent(true)
        AdnSdk.setTestMode(false)
        AdnSdk.setBidTokenExtraParams("")
    }

    @Test
    fun `initialize reports success once and the current status after`() {
        assertTrue(AdnSdk.isInitialized())
        var again: AdnInitializationStatus? = null
        // A second initialize reports success straight to the new callback, even with another
        // mediation type and an Activity that was never set up.
        AdnSdk.initialize(Robolectric.buildActivity(Activity::class.java).get(), AdnMediationType.ADMOB) { again = it }
        assertEquals(AdnInitializationStatus.INITIALIZED_SUCCESS, again)
        var notified = false
        // A subscriber added after initialization is notified before the call returns.
        AdnSdk.subscribeOnSdkInitialized { notified = true }
        assertTrue(notified)
        assertEquals("2.5.15", AdnSdk.getVersion())
    }

    @Test
    fun `bid tokens count per placement and carry the device fields`() {
        val first = token(AdnAdPlacement.INTERSTITIAL)
        val rewarded = token(AdnAdPlacement.REWARDED)
        val second = token(AdnAdPlacement.INTERSTITIAL)

        // global_token_index counts across all placements, while token_index counts per placement.
        // For example, INTERSTITIAL, REWARDED, INTERSTITIAL give global indexes n, n+1 and n+2,
        // and interstitial indexes m and m+1.
        assertEquals(first.getInt("global_token_index") + 1, rewarded.getInt("global_token_index"))
        assertEquals(first.getInt("global_token_index") + 2, second.getInt("global_token_index"))
        assertEquals(first.getInt("token_index") + 1, second.getInt("token_index"))
        assertEquals("2.5.15", first.getString("sdk_version"))
        assertEquals(0, first.getInt("test_mode"))
        assertTrue(first.getString("utc_date").endsWith("Z"))
        assertTrue(first.has("app_version"))
        assertTrue(first.has("device_model"))
        assertTrue(first.has("keyboard_lang"))
        assertEquals(0, first.getInt("limit_ad_tracking"))
    }

    @Test
    fun `enforcement without consent withholds the device fields`() {
        AdnSdk.setAdsEnforcement(true)
        AdnSdk.setHasUserConsent(false)
        val withheld = token(AdnAdPlacement.REWARDED)
        assertFalse(withheld.has("device_model"))
        assertFalse(withheld.has("connectivity"))
        // The counters stay in the token; only the device fields are left out.
        assertTrue(withheld.has("token_index"))

        AdnSdk.setHasUserConsent(true)
        assertTrue(token(AdnAdPlacement.REWARDED).has("device_model"))
    }

    @Test
    fun `test mode and extra params reach the token, fixed keys written over them`() {
        AdnSdk.setTestMode(true)
        AdnSdk.setBidTokenExtraParams("""{"mediation_key":"abc","test_mode":7,"device_model":"x"}""")
        // The stored text is logged exactly as it was given.
        assertEquals("""{"mediation_key":"abc","test_mode":7,"device_model":"x"}""", AdnSdk.logBidTokenExtraParams())
        val token = token(AdnAdPlacement.INTERSTITIAL)
        assertEquals("abc", token.getString("mediation_key"))
        // The SDK's own keys are written over the extras: test_mode becomes 1 instead of 7, and
        // device_model holds the device value instead of "x". Keys the SDK does not set, such as
        // mediation_key, pass through.
        assertEquals(1, token.getInt("test_mode"))
        assertFalse(token.getString("device_model") == "x")

        // Text that is not JSON adds no extra keys, but the token is still built.
        AdnSdk.setBidTokenExtraParams("{not json")
        val plain = token(AdnAdPlacement.INTERSTITIAL)
        assertFalse(plain.has("mediation_key"))
        assertTrue(plain.has("token_index"))
    }

    @Test
    fun `verbose switches the SDK log`() {
        AdnSdk.setVerbose(true)
        assertTrue(io.voodoo.adn.sdk.internal.logger.AdnLogger.isVerbose())
        AdnSdk.setVerbose(false)
        assertFalse(io.voodoo.adn.sdk.internal.logger.AdnLogger.isVerbose())
    }

    private fun token(placement: AdnAdPlacement): JSONObject {
        val latch = CountDownLatch(1)
        var token = ""
        AdnSdk.getBidToken(placement) {
            token = it
            latch.countDown()
        }
        // Waits up to 20 seconds for the callback. A timeout fails here rather than decoding an
        // empty string.
        assertTrue(latch.await(20, TimeUnit.SECONDS))
        return JSONObject(String(Base64.decode(token, Base64.NO_WRAP)))
    }
}
