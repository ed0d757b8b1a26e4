/*
 * Drives MRAID creatives through the SDK and its internal classes while the shadow WebView runs
 * the page's script. The tests can therefore call mraid functions as the page would and read back
 * what the page recorded. One test goes through the public interstitial from load to close. The
 * others use MraidInterstitial, MraidBridge, MraidWebView and MraidFullscreenAdImpl directly to
 * check refused commands, unknown URLs, waiting for each page, repeated loads and a load timeout.
 */
package io.voodoo.adn.xenoss.internal.mraid

import android.os.Looper
import android.webkit.WebView
import android.widget.FrameLayout
import io.voodoo.adn.R
import io.voodoo.adn.sdk.open.AdnAdRequest
import io.voodoo.adn.sdk.open.AdnSdk
import io.voodoo.adn.testing.AutoLoadWebViewShadow
import io.voodoo.adn.testing.RecordingListener
import io.voodoo.adn.testing.awaitMain
import io.voodoo.adn.testing.bidPayload
import io.voodoo.adn.testing.initializedHost
import io.voodoo.adn.xenoss.FullscreenAd
import io.voodoo.adn.xenoss.internal.MraidFullscreenAdImpl
import io.voodoo.adn.xenoss.internal.mraid.utils.MraidWebView
import io.voodoo.adn.xenoss.internal.utils.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.time.Duration.Companion.seconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AutoLoadWebViewShadow::class])
class MraidAdTest {
    /**
     * On ready, the page pushes the state, the placement type, viewability and whether the screen
     * has a width into seen. For each error it pushes "error:" plus the action, so tests can read
     * the whole list or its last entry.
     */
    private val creative = """<html><head><script src="mraid.js"></script></head><body>
        <script>
          var seen = [];
          mraid.addEventListener('ready', function () {
            seen.push(mraid.getState(), mraid.getPlacementType(), mraid.isViewable(), mraid.getScreenSize().width > 0);
          });
          mraid.addEventListener('error', function (message, action) { seen.push('error:' + action); });
        </script></body></html>"""

    /**
     * Returns the shadow that holds this WebView's script engine.
     */
    private fun WebView.page(): AutoLoadWebViewShadow = Shadow.extract(this)

    @Test
    fun `an MRAID ad loads, shows, opens its link and closes through the page's mraid calls`() {
        val host = initializedHost()
        val listener = RecordingListener()
        val ad = AdnSdk.getInterstitialAdInstance(host, listener)
        ad.load(AdnAdRequest.bidRequest("placement", bidPayload(creative)))
        awaitMain { "loaded" in listener.events }

        ad.show()
        // show starts the MRAID activity from the host. Robolectric only records the intent, so
        // the test builds the activity from it.
        awaitMain { shadowOf(host).peekNextStartedActivity() != null }
        val activity = Robolectric.buildActivity(MraidActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        awaitMain { "impression" in listener.events }
        // The ad's WebView sits inside a FrameLayout within the MRAID content layout.
        val webView = (activity.findViewById<FrameLayout>(R.id.xenoss__mraidContentLayout).getChildAt(0) as FrameLayout).getChildAt(0) as WebView
        // The page saw ready in the default state, as an interstitial, viewable, and with a
        // non-zero screen width.
        assertEquals("default,interstitial,true,true", webView.page().run("seen.join()"))

        // Calling mraid.open is expected to report a click and start an activity for the link.
        webView.page().run("mraid.open('https://advertiser.example/offer')")
        awaitMain { "clicked" in listener.events }
        assertEquals("https://advertiser.example/offer", shadowOf(activity).nextStartedActivity.dataString)

        // After close, the activity finishes and the page reports hidden. The listener's full
        // sequence is checked, with completed coming before closed.
        webView.page().run("mraid.close()")
        awaitMain { activity.isFinishing }
        assertEquals("hidden", webView.page().run("mraid.getState()"))
        assertEquals(listOf("loaded", "shown", "impression", "clicked", "completed", "closed"), listener.events)
    }

    @Test
    fun `the bridge refuses commands while hidden, sends state changes and ignores unknown commands`() {
        val host = initializedHost()
        val closes = mutableListOf<Unit>()
        var loaded = false
        // The ad is built directly without its activity, so it is never shown on screen.
        val ad = MraidInterstitial(host, onLoaded = { loaded = true }, onLoadFailed = {}, onShown = {}, onClick = {}, onClose = { closes += Unit })
        // load suspends and runs on the main dispatcher, which awaitMain drives.
        CoroutineScope(Dispatchers.Main).launch { ad.load(creative) }
        awaitMain { loaded }
        val webView = ad.view().getChildAt(0) as WebView
        assertEquals("default", webView.page().run("mraid.getState()"))

        // Not on screen: the close is refused with an error to the page.
        webView.page().run("mraid.close()")
        awaitMain { webView.page().run("seen[seen.length - 1]") == "error:close" }
        assertTrue(closes.isEmpty())

        val bridge = MraidBridge()
        assertFalse(bridge.handleMraidUrlLoading("mraid://teleport?to=mars"))
        assertFalse(bridge.handleMraidUrlLoading("https://advertiser.example"))
        assertTrue(bridge.handleMraidUrlLoading("mraid://close"))
        assertEquals(Result.Failure<Unit, String>("No MRAID WebView"), runBlocking { bridge.loadHtmlContent("<html/>") })
    }

    @Test
    fun `a new load waits for its own page and handles each command once, and a load past its timeout says so`() {
        val host = initializedHost()
        val view = MraidWebView(host)
        // The first load is allowed to finish normally.
        val first = CoroutineScope(Dispatchers.Main).async { view.loadContentHtml("<html/>") }
        awaitMain { first.isCompleted }
        // The next page never finishes loading.
        view.page().performNoPageLoadClientCallbacks()
        // The second load stays pending, which shows that it waits for its own page instead of
        // reusing the first page's finish. It is cancelled so it does not outlive the test.
        val second = CoroutineScope(Dispatchers.Main).async { view.loadContentUrl("https://advertiser.example/ad") }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(second.isCompleted)
        second.cancel()

        var loads = 0
        val ad = MraidInterstitial(host, onLoaded = { loads++ }, onLoadFailed = {}, onShown = {}, onClick = {}, onClose = {})
        // The ad is loaded twice in a row with the same creative.
        CoroutineScope(Dispatchers.Main).launch { ad.load(creative); ad.load(creative) }
        awaitMain { loads == 2 }
        val webView = ad.view().getChildAt(0) as WebView
        webView.page().run("mraid.close()")
        awaitMain { webView.page().run("seen[seen.length - 1]") == "error:close" }
        // Idling again gives a duplicate error time to arrive before counting, so exactly one
        // error:close shows that one close call is handled once.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1", webView.page().run("seen.filter(function (s) { return s == 'error:close'; }).length"))

        val listener = RecordingListener()
        // The SDK's interstitial instance is cast to FullscreenAd.Listener so the implementation
        // reports to it, and its callbacks reach the RecordingListener. With a 1 second timeout,
        // the load is expected to fail with AD_LOAD_ERROR.
        val timed = MraidFullscreenAdImpl(host, "https://advertiser.example/ad", AdnSdk.getInterstitialAdInstance(host, listener) as FullscreenAd.Listener)
        timed.load(1.seconds)
        awaitMain { listener.events.isNotEmpty() }
        assertEquals(listOf("loadFailed:AD_LOAD_ERROR"), listener.events)
    }
}
