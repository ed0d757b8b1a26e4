/*
 * Checks VAST handling piece by piece, below the public SDK. VastAdLoader is called with raw XML
 * and must follow wrappers, merge trackers, cache media and request error URLs. It works against a
 * TestServer that each test fills with its own files. Pure helpers are checked with worked values:
 * media ranking, offset parsing, macro substitution, and the order in which LinearVastTracker
 * fires events as playback advances. One test drives SimplifiedExoPlayer to show that a seek and
 * mute set before play are kept.
 */
package io.voodoo.adn.xenoss.internal.vast

import com.google.android.exoplayer2.ui.StyledPlayerView
import io.voodoo.adn.testing.TestServer
import io.voodoo.adn.testing.awaitMain
import io.voodoo.adn.testing.initializedHost
import io.voodoo.adn.testing.silentWav
import io.voodoo.adn.testing.vastXml
import io.voodoo.adn.xenoss.internal.utils.Result
import io.voodoo.adn.xenoss.internal.vast.model.MediaFile
import io.voodoo.adn.xenoss.internal.vast.model.Offset
import io.voodoo.adn.xenoss.internal.vast.model.VastError
import io.voodoo.adn.xenoss.internal.vast.render.LinearProgressTracking
import io.voodoo.adn.xenoss.internal.vast.render.LinearTracking
import io.voodoo.adn.xenoss.internal.vast.render.linear.LinearVastTracker
import io.voodoo.adn.xenoss.internal.vast.render.linear.SimplifiedExoPlayer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VastRulesTest {
    private val server = TestServer()

    @After
    fun stop() = server.close()

    @Test
    fun `a wrapper chain ends in its inline ad with every document's trackers`() {
        server.serve("/media.wav", "audio/wav", silentWav(100))
        server.serve("/inline.xml", "application/xml", vastXml(server.url).toByteArray())
        val wrapper = """<VAST version="3.0"><Ad><Wrapper>
            <Impression>${server.url}/wrapper/impression</Impression>
            <VASTAdTagURI>${server.url}/inline.xml</VASTAdTagURI>
            <Creatives><Creative><Linear><TrackingEvents>
              <Tracking event="start">${server.url}/wrapper/start</Tracking>
            </TrackingEvents></Linear></Creative></Creatives>
          </Wrapper></Ad></VAST>"""
        // The loader is invoked as a function on the XML, and the cast fails the test on any
        // Failure.
        val ad = (runBlocking { VastAdLoader(initializedHost())(wrapper) } as Result.Success).value

        // Merged lists keep the wrapper's trackers ahead of the inline document's.
        assertEquals(listOf("${server.url}/wrapper/impression", "${server.url}/track/impression"), ad.impressionTracking)
        assertEquals(listOf("${server.url}/wrapper/start", "${server.url}/track/start"), ad.linear.tracking.start)
        assertEquals("${server.url}/media.wav", ad.linear.networkMediaResource)
        // The cached copy must be as long as the served WAV: 100 * 16 + 44 = 1644 bytes.
        assertEquals(100 * 16 + 44, ad.linear.localMediaResource.length().toInt())
        assertEquals("https://advertiser.example/landing", ad.linear.clickThroughUrl)
        assertEquals("${server.url}/endcard.png", ad.companion?.resource?.content())
    }

    @Test
    fun `no playable media fails with 403 and requests the error url, a bad document with 100`() {
        val host = initializedHost()
        // With its only media type swapped for application/javascript and no companion, the ad has
        // nothing playable.
        val unplayable = vastXml(server.url, companion = false).replace("audio/wav", "application/javascript")
        assertEquals(Result.Failure<Any, VastError>(VastError.VastNoSupportedMediaError), runBlocking { VastAdLoader(host)(unplayable) })
        // The error URL hit may land after the result returns, so it is awaited, with its code
        // filled as 403.
        awaitMain { "/track/error?code=403" in server.requests }

        // Truncated XML maps to XmlParseError, while a well-formed non-VAST root makes parseVast
        // return null.
        assertEquals(Result.Failure<Any, VastError>(VastError.XmlParseError), runBlocking { VastAdLoader(host)("<VAST><Ad>") })
        assertNull(parseVast("<html></html>"))
    }

    @Test
    fun `a min and max bitrate rank a media file by their mean`() {
        fun file(bitrate: Int?, min: Int?, max: Int?) = MediaFile("u", "video/mp4", "progressive", null, null, bitrate, min, max)
        // 2000 kbps for 8.192 s is the 2 MB target: the pair's mean ties with the single bitrate.
        assertEquals(1 to 1, compareMediaFiles(file(null, 1000, 3000), file(2000, null, null), 2.0, 8_192))
    }

    @Test
    fun `the player starts where seekTo put it and muted as set before it plays`() {
        val host = initializedHost()
        val view = StyledPlayerView(host)
        val player = SimplifiedExoPlayer(host, view)
        val media = File(host.cacheDir, "media.wav").apply { writeBytes(silentWav(1000)) }
        // Seek and mute are set before play, and the player attached to the view must then start
        // at 500 ms with volume 0.
        player.seekTo(500)
        player.setMute(true)
        player.play(media.absolutePath)
        assertEquals(500L, view.player!!.currentPosition)
        assertEquals(0f, view.player!!.volume)
        player.destroy()
    }

    @Test
    fun `offsets read as percents or times`() {
        // Times parse as HH:MM:SS with optional milliseconds: 00:00:05.250 is 5 250 ms, and
        // 01:02:03 is 3 600 000 + 120 000 + 3 000 = 3 723 000 ms. Text in neither form gives null.
        assertEquals(Offset.Percents(25), parseOffset("25%"))
        assertEquals(Offset.Time(5_250), parseOffset("00:00:05.250"))
        assertEquals(Offset.Time(3_723_000), parseOffset("01:02:03"))
        assertNull(parseOffset("soon"))
        // A progress tracker whose offset fails to parse is dropped, leaving only the 10% one.
        assertEquals(listOf(LinearProgressTracking("p", Offset.Percents(10))), parseVast(
            """<VAST><Ad><InLine><Creatives><Creative><Linear><TrackingEvents>
               <Tracking event="progress" offset="10%">p</Tracking><Tracking event="progress" offset="x">q</Tracking>
               </TrackingEvents></Linear></Creative></Creatives></InLine></Ad></VAST>""")?.progress)
    }

    @Test
    fun `macros are filled and those without a value stay`() {
        val template = "http://t.example/e?code=[ERRORCODE]&t=[CONTENTPLAYHEAD]&a=[ASSETURI]&cb=[CACHEBUSTING]"
        // 61 500 ms renders as 00:01:01.500, and the asset URI is percent-encoded.
        assertEquals(
            "http://t.example/e?code=403&t=00:01:01.500&a=http%3A%2F%2Fm.example%2Fv.mp4&cb=12345678",
            substituteMacroses(template, 403, 61_500, "http://m.example/v.mp4", "12345678"),
        )
        // A null code, playhead or asset leaves its macro in place, while the cache-busting value
        // is still filled.
        assertEquals(
            "http://t.example/e?code=[ERRORCODE]&t=[CONTENTPLAYHEAD]&a=[ASSETURI]&cb=1",
            substituteMacroses(template, null, null, null, "1"),
        )
        // The generated cache-busting string is exactly eight digits.
        assertTrue(Regex("\\d{8}").matches(createCacheBustingString()))
    }

    @Test
    fun `each progress tracker fires once, when its offset is reached`() {
        val sent = mutableListOf<String>()
        // Records only the URLs, in firing order.
        val recorder = object : VastTracker {
            override fun track(urls: List<String>, error: VastError?, contentPlayHead: Int?, assetUri: String?) {
                sent += urls
            }
        }
        val tracking = LinearTracking(
            click = null, creativeView = null, start = listOf("start"), firstQuartile = listOf("q1"), midpoint = listOf("mid"),
            thirdQuartile = null, complete = listOf("done"), mute = null, unMute = null, pause = null, resume = null,
            rewind = null, skip = null, closeLinear = null, progress = listOf(LinearProgressTracking("at2s", Offset.Time(2_000))),
        )
        val tracker = with(tracking) {
            LinearVastTracker(click, creativeView, start, firstQuartile, midpoint, thirdQuartile, complete, mute, unMute,
                pause, resume, rewind, skip, closeLinear, progress, recorder)
        }
        // Positions are in ms of an 8 000 ms video. Start comes first. At 2 500 the 25% quartile
        // (2 000) and the 2 s offset are passed, firing q1 then at2s. The repeat at 2 500 fires
        // nothing. At 8 000 the midpoint (4 000) and the end are passed, firing mid then done.
        // thirdQuartile is null, so nothing fires for it.
        tracker.trackProgress(null, 0, 8_000)
        tracker.trackProgress(null, 2_500, 8_000)
        tracker.trackProgress(null, 2_500, 8_000)
        tracker.trackProgress(null, 8_000, 8_000)
        assertEquals(listOf("start", "q1", "at2s", "mid", "done"), sent)
    }
}
