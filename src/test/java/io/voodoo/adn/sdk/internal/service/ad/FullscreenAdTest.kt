/*
 * Loads interstitial and rewarded ads end to end through AdnSdk under Robolectric, with a local
 * TestServer receiving the SDK's posted events and serving the WAV media. The adn.events.url
 * property is set to the server's /sdk path when the test instance is built, so events posted
 * there are recorded. Each listener records its callbacks, and awaitMain runs the main looper
 * until the expected callbacks or server events appear.
 */
package io.voodoo.adn.sdk.internal.service.ad

import io.voodoo.adn.sdk.open.AdnAdRequest
import io.voodoo.adn.sdk.open.AdnSdk
import io.voodoo.adn.testing.AutoLoadWebViewShadow
import io.voodoo.adn.testing.RecordingListener
import io.voodoo.adn.testing.TestServer
import io.voodoo.adn.testing.awaitMain
import io.voodoo.adn.testing.bidPayload
import io.voodoo.adn.testing.initializedHost
import io.voodoo.adn.testing.silentWav
import io.voodoo.adn.testing.vastXml
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AutoLoadWebViewShadow::class])
class FullscreenAdTest {
    /**
     * A new server is started for each test instance and stopped after each test.
     */
    private val server = TestServer().apply {
        System.setProperty("adn.events.url", "$url/sdk")
        serve("/media.wav", "audio/wav", silentWav(1000))
    }

    @After
    fun stop() = server.close()

    @Test
    fun `a bid of each creative kind loads and its event is posted`() {
        val host = initializedHost()
        // There is one bid for each creative path: VAST without a companion, so only the served
        // WAV is needed, then HTML that loads mraid.js, then plain HTML.
        val bids = listOf(
            vastXml(server.url, companion = false),
            """<html><body><script src="mraid.js"></script><a href="https://advertiser.example">ad</a></body></html>""",
            """<html><body><a href="https://advertiser.example">ad</a></body></html>""",
        )
        bids.forEach { adm ->
            val listener = RecordingListener()
            AdnSdk.getInterstitialAdInstance(host, listener).load(AdnAdRequest.bidRequest("placement", bidPayload(adm)))
            awaitMain { listener.events.isNotEmpty() }
            assertEquals(listOf("loaded"), listener.events)
        }
        // Events that earlier runs could not send come first.
        awaitMain { server.eventNames().count { it == "ad_loaded" } >= 3 }
        // takeLast(3) picks this test's three ad_loaded events.
        server.events.filter { it.getString("name") == "ad_loaded" }.takeLast(3).forEach { loaded ->
            assertEquals("interstitial", loaded.getString("format"))
            assertEquals("bid-1", loaded.getString("bid_id"))
            assertEquals("android", loaded.getString("platform"))
        }
    }

    @Test
    fun `an empty or unreadable payload fails the load and posts a load error`() {
        val host = initializedHost()
        val empty = RecordingListener()
        // An empty payload fails at once with INVALID_REQUEST, so no wait is needed. The
        // unreadable JSON below fails later, with PARSE_RESPONSE_ERROR.
        AdnSdk.getRewardedAdInstance(host, empty).load(AdnAdRequest.bidRequest("placement", ""))
        assertEquals(listOf("loadFailed:INVALID_REQUEST"), empty.events)

        val unreadable = RecordingListener()
        AdnSdk.getRewardedAdInstance(host, unreadable).load(AdnAdRequest.bidRequest("placement", """{"not":"a bid"}"""))
        awaitMain { unreadable.events.isNotEmpty() }
        assertEquals(listOf("loadFailed:PARSE_RESPONSE_ERROR"), unreadable.events)

        // The load error event is found by error_desc rather than by position, since events from
        // other tests may share the server.
        awaitMain { server.events.any { it.optString("error_desc") == "PARSE_RESPONSE_ERROR" } }
        val error = server.events.first { it.optString("error_desc") == "PARSE_RESPONSE_ERROR" }
        assertEquals("ad_error", error.getString("name"))
        assertEquals("load_error", error.getString("error_type"))
        assertEquals("rewarded", error.getString("format"))
    }
}
