/*
 * Plays a VAST ad through the public SDK for the interstitial and rewarded placements, and both
 * expect the same listener events. A local TestServer is set as the events endpoint and serves the
 * media, the end card and every tracker URL that vastXml points at. Its recorded request paths are
 * how tracking is checked. Each run loads, shows and builds the VastActivity from the started
 * intent. It then clicks through, waits for completion and the end card's close zone, and checks
 * the trackers.
 */
package io.voodoo.adn.xenoss.internal.vast

import android.view.View
import io.voodoo.adn.R
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.sdk.open.AdnAdRequest
import io.voodoo.adn.sdk.open.AdnSdk
import io.voodoo.adn.testing.RecordingListener
import io.voodoo.adn.testing.TestServer
import io.voodoo.adn.testing.awaitMain
import io.voodoo.adn.testing.bidPayload
import io.voodoo.adn.testing.initializedHost
import io.voodoo.adn.testing.silentWav
import io.voodoo.adn.testing.vastXml
import java.util.Base64
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioTrack

@RunWith(RobolectricTestRunner::class)
class VastAdTest {
    /**
     * Built with the test instance, so the system property points at this server before any ad is
     * loaded.
     */
    private val server = TestServer().apply {
        System.setProperty("adn.events.url", "$url/sdk")
        serve("/media.wav", "audio/wav", silentWav(1000))
        // A 1x1 PNG end card.
        serve("/endcard.png", "image/png", Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="))
    }

    @After
    fun stop() = server.close()

    @Test
    fun `an interstitial VAST ad plays, is clicked, ends on its end card and closes`() = playToTheEnd(AdnAdPlacement.INTERSTITIAL)

    @Test
    fun `a rewarded VAST ad plays to its reward and closes`() = playToTheEnd(AdnAdPlacement.REWARDED)

    private fun playToTheEnd(placement: AdnAdPlacement) {
        val host = initializedHost()
        val listener = RecordingListener()
        val ad = if (placement == AdnAdPlacement.REWARDED) AdnSdk.getRewardedAdInstance(host, listener)
        else AdnSdk.getInterstitialAdInstance(host, listener)
        ad.load(AdnAdRequest.bidRequest("placement", bidPayload(vastXml(server.url))))
        awaitMain { "loaded" in listener.events }

        ad.show()
        awaitMain { shadowOf(host).peekNextStartedActivity() != null }
        // The video starts inside setup(), which then runs the main looper on. Robolectric's audio
        // track counts each write as played at once, so a warm player can end the video there,
        // before the click. Its writes wait for the click instead.
        val clicked = CountDownLatch(1)
        // Once the latch is counted down, await returns at once, so all later writes pass straight
        // through.
        ShadowAudioTrack.addAudioDataListener { _, _, _ -> clicked.await() }
        val activity = Robolectric.buildActivity(VastActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        activity.findViewById<View>(R.id.xenoss__linearClickThroughView).performClick()
        clicked.countDown()
        // The click-through opens the landing URL from vastXml as an intent.
        assertEquals("https://advertiser.example/landing", shadowOf(activity).nextStartedActivity.dataString)

        // Completion and the impression hit on the server are awaited together, because the
        // impression reaches the listener after completed.
        awaitMain { "completed" in listener.events && server.requests.any { it.startsWith("/track/impression") } }
        val closeZone = activity.findViewById<View>(R.id.xenoss__companionCloseButton).findViewById<View>(R.id.xenoss__countdownClickZone)
        awaitMain { closeZone.isClickable }
        closeZone.performClick()
        awaitMain { "closed" in listener.events }

        // Unlike the static ad, impression comes after completed here.
        assertEquals(listOf("loaded", "shown", "clicked", "completed", "impression", "closed"), listener.events)
        awaitMain { server.requests.any { it.startsWith("/track/close") } }
        // Prefix matches let each tracker hit carry a query such as a playhead.
        listOf("start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "click", "companionView").forEach { event ->
            assertTrue(event, server.requests.any { it.startsWith("/track/$event") })
        }
        // A progress hit carries its playhead as HH:MM:SS.mmm under ten seconds, e.g.
        // /track/progress?t=00:00:02.000.
        assertTrue(server.requests.any { Regex("/track/progress\\?t=00:00:0\\d\\.\\d{3}").matches(it) })
        // No pause is tracked before the video has played.
        assertTrue(server.requests.none { it == "/track/pause?t=00:00:00.000" })
        assertTrue(activity.isFinishing)
    }
}
