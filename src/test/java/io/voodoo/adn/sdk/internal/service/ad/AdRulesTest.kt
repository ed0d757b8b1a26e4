/*
 * Checks how the SDK turns a bid payload into ad data and turns events into outgoing bodies, under
 * Robolectric. The tests cover the layout-config mapping of a bid response, how the creative type
 * is resolved, which keys a tracking-event body carries with and without device fields, and how
 * the analytics tracker queues events while offline. Each test drives the real repository or
 * tracker over an anonymous RemoteApiService, TrackerRepository or NetworkStateService that
 * records what it is handed. The event-body test changes the shared localDataInstance() settings
 * and puts them back before it asserts.
 */
package io.voodoo.adn.sdk.internal.service.ad

import android.graphics.Color
import io.voodoo.adn.sdk.internal.data.api.RemoteApiService
import io.voodoo.adn.sdk.internal.data.model.TrackingEventBody
import io.voodoo.adn.sdk.internal.data.repository.AdRepositoryImpl
import io.voodoo.adn.sdk.internal.data.repository.TrackerRepositoryImpl
import io.voodoo.adn.sdk.internal.data.utils.CallResult
import io.voodoo.adn.sdk.internal.domain.model.AdButtonClickRatio
import io.voodoo.adn.sdk.internal.domain.model.AdButtonDelaySeconds
import io.voodoo.adn.sdk.internal.domain.model.AdButtonPosition
import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.internal.domain.model.TrackingEvent
import io.voodoo.adn.sdk.internal.domain.repository.TrackerRepository
import io.voodoo.adn.sdk.internal.domain.service.NetworkStateService
import io.voodoo.adn.sdk.internal.service.ad.ui.fullscreenRenderingOptions
import io.voodoo.adn.sdk.internal.service.analytics.AnalyticsTracker
import io.voodoo.adn.sdk.internal.service.analytics.dispatchTrackingEvent
import io.voodoo.adn.sdk.internal.service.injector.createJsonParser
import io.voodoo.adn.sdk.internal.service.injector.localDataInstance
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.sdk.open.AdnAdRequest
import io.voodoo.adn.testing.bidPayload
import io.voodoo.adn.testing.initializedHost
import io.voodoo.adn.xenoss.CreativeType
import io.voodoo.adn.xenoss.CreativeTypeResolver
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdRulesTest {

    /**
     * Runs the payload through AdRepositoryImpl as a bid request with a null placement and casts
     * the result to CallResult.Success, so a payload the repository rejects fails the test with a
     * ClassCastException rather than an assertion.
     */
    private fun adData(payload: String): AdData =
        (AdRepositoryImpl(createJsonParser()).requestAd(AdnAdRequest.bidRequest(null, payload)) as CallResult.Success).data

    @Test
    fun `a bid response maps colours, flags and keys, and nulls what it can't read`() {
        // Each key tests one mapping rule: a hex colour, flags given as "1" and "0", enum values
        // in their string form, an unreadable colour, an unknown position such as "middle", and an
        // extra key that must be ignored.
        val layout = JSONObject("""{"scbc":"#FF0000","fs":"1","cbp":"top_left","cbde":"15","cbcr":"75_100",
            "sbe":"0","pbe":"true","mbc":"not a colour","ibp":"middle","lmbp":"bottom_left","extra":"ignored"}""")
        // The crtype "mraid" is paired with VAST markup, so the MRAID result asserted below shows
        // that a known crtype wins over the markup.
        val data = adData(bidPayload("<VAST/>", crtype = "mraid", lc = layout))
        val config = data.layoutConfig
        assertEquals(Color.RED, config.backgroundColor)
        assertEquals(true, config.forceSkip)
        assertEquals(AdButtonPosition.TOP_LEFT, config.closeButton?.position)
        assertEquals(AdButtonDelaySeconds.DELAY_15, config.closeButton?.delay)
        assertEquals(AdButtonClickRatio.PERCENT_75_100, config.closeButton?.clickableRatio)
        assertEquals(false, config.skipButton?.enabled)
        // The word "true" is not a readable flag here, so the progress bar's enabled value comes
        // back null rather than failing the whole config.
        assertNull(config.progressbar?.enabled)
        assertNull(config.muteButton?.color)
        assertNull(config.informationButton?.position)
        // The learn-more button takes its own position, not the information button's.
        assertEquals(AdButtonPosition.BOTTOM_LEFT.value, fullscreenRenderingOptions(AdnAdPlacement.INTERSTITIAL, config).vastOptions.render.ctaButton.alignment)
        assertEquals(CreativeType.MRAID, data.creativeType)
        assertEquals("bid-1", data.bidId)
        assertEquals("token-1", data.bidToken)

        // A payload with only adm still maps; its layout fields come back null, and the safe call
        // also covers a null closeButton.
        val bare = adData("""{"adm":"<html></html>"}""").layoutConfig
        assertNull(bare.backgroundColor)
        assertNull(bare.closeButton?.position)
    }

    @Test
    fun `the creative type comes from crtype when known, else from the markup`() {
        // With "static", the VAST markup is overridden. With "video" and VAST markup, the result
        // is VAST. With a null crtype, a mraid.js script gives MRAID and other HTML falls back to
        // STATIC.
        assertEquals(CreativeType.STATIC, CreativeTypeResolver.resolve("<VAST></VAST>", "static"))
        assertEquals(CreativeType.VAST, CreativeTypeResolver.resolve("<?xml version=\"1.0\"?><VAST version=\"3.0\"/>", "video"))
        assertEquals(CreativeType.MRAID, CreativeTypeResolver.resolve("<script src=\"mraid.js\"></script>", null))
        assertEquals(CreativeType.STATIC, CreativeTypeResolver.resolve("<html><body>ad</body></html>", null))
    }

    @Test
    fun `an event body carries the declared keys, and device fields only when allowed`() {
        // The SDK is initialized with a host activity before the repository reads
        // localDataInstance().
        initializedHost()
        val sent = mutableListOf<List<TrackingEventBody>>()
        // The remote service only records each batch and reports success, so sent holds the
        // batches in call order.
        val repository = TrackerRepositoryImpl(object : RemoteApiService {
            override suspend fun sendTrackingEvents(eventsBody: List<TrackingEventBody>): CallResult<Unit> {
                sent += eventsBody
                return CallResult.success(Unit)
            }
        }, localDataInstance())
        // The 120 is the loading time, expected back as the string "120" under loading_time. The
        // attached adData supplies the bid id "bid-1".
        val event = TrackingEvent.AdLoadError(AdnAdPlacement.REWARDED, 120, "PARSE_RESPONSE_ERROR")
            .apply { adData = adData(bidPayload("<html></html>")) }

        runBlocking { repository.sendEvent(listOf(event)) }
        // Enforcement with consent withdrawn is the case where the device fields are expected to
        // be left out. Both settings are restored right after, so later tests see the defaults.
        localDataInstance().updateAdsEnforcement(true)
        localDataInstance().updateHasUserConsent(false)
        runBlocking { repository.sendEvent(listOf(event)) }
        localDataInstance().updateAdsEnforcement(false)
        localDataInstance().updateHasUserConsent(true)

        // Destructuring takes the two batches in order: first the one sent under default settings,
        // then the one sent under enforcement without consent. Each is encoded with the SDK's
        // parser, and the first body of each is read.
        val (allowed, withheld) = sent.map { createJsonParser().encodeToJsonElement(it).jsonArray[0].jsonObject }
        assertEquals(event.id, allowed.text("id"))
        assertEquals("ad_error", allowed.text("name"))
        assertEquals("v0.1", allowed.text("schema_id"))
        assertEquals("2.5.15", allowed.text("sdk_version"))
        assertEquals(localDataInstance().mediationInfo.mediationType.value, allowed.text("mediation"))
        assertEquals("android", allowed.text("platform"))
        assertEquals("rewarded", allowed.text("format"))
        assertEquals("bid-1", allowed.text("bid_id"))
        assertEquals("load_error", allowed.text("error_type"))
        assertEquals("120", allowed.text("loading_time"))
        assertTrue(allowed.containsKey("created_at") && allowed.containsKey("bundle_id") && allowed.containsKey("device_model"))
        assertFalse(withheld.containsKey("device_model"))
        assertFalse(withheld.containsKey("os_version"))
    }

    @Test
    fun `events wait offline and go out with the next one, a failed batch is queued again`() = runBlocking {
        // The online flag drives isNetworkAvailable, and accept decides whether sendEvent
        // succeeds. Together they step the test through three stages: offline, online but failing,
        // and online and accepting.
        var online = false
        var accept = false
        val batches = mutableListOf<List<TrackingEvent>>()
        val tracker = AnalyticsTracker(object : TrackerRepository {
            override suspend fun sendEvent(events: List<TrackingEvent>): CallResult<Unit> {
                batches += events.toList()
                return if (accept) CallResult.success(Unit) else CallResult.error(Exception("down"))
            }
        }, object : NetworkStateService {
            override fun currentConnectionType() = "WIFI"
            override fun isNetworkAvailable() = online
        })
        val shown = TrackingEvent.AdShown(AdnAdPlacement.INTERSTITIAL)
        val error = TrackingEvent.AdShowError(AdnAdPlacement.INTERSTITIAL, null, null, "x")
        val closed = TrackingEvent.AdClose(AdnAdPlacement.INTERSTITIAL, 5)

        // While offline, the event is only queued and nothing reaches the repository.
        tracker.dispatchTrackingEvent(shown)
        assertEquals(listOf(shown), tracker.eventsQueue)
        assertTrue(batches.isEmpty())

        online = true
        // Once online, the tracker stamps the connection type on the event. The failed send leaves
        // both events in the queue, oldest first.
        tracker.dispatchTrackingEvent(error)
        assertEquals("WIFI", error.connectivity)
        assertEquals(listOf(shown, error), tracker.eventsQueue)

        accept = true
        // When sends are accepted, the whole queue goes out as one batch in dispatch order, and
        // the queue empties.
        tracker.dispatchTrackingEvent(closed)
        assertEquals(listOf(shown, error, closed), batches.last())
        assertTrue(tracker.eventsQueue.isEmpty())
    }

    /**
     * getValue throws when the key is absent, so a missing key fails the test instead of comparing
     * with null.
     */
    private fun JsonObject.text(key: String) = getValue(key).jsonPrimitive.content
}
