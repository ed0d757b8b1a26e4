/*
 * Exercises static HTML ads under Robolectric, with AutoLoadWebViewShadow installed for every
 * WebView. The first test runs the public interstitial path end to end. It loads a bid whose
 * markup holds one link, waits for "loaded", shows the ad and builds the started StaticAdActivity
 * by hand. It then taps the link through the WebView client and clicks the close zone once it is
 * clickable. The other two tests use StaticWebView directly: one checks the Boolean from its
 * suspending loadHtml, the other checks which links its client emits on clickthroughEvent.
 */
package io.voodoo.adn.xenoss.internal.staticad

import android.view.View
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AutoLoadWebViewShadow::class])
class StaticAdTest {

    @Test
    fun `a static ad loads, shows, opens its tapped link and closes`() {
        val host = initializedHost()
        val listener = RecordingListener()
        val ad = AdnSdk.getInterstitialAdInstance(host, listener)
        ad.load(AdnAdRequest.bidRequest("placement", bidPayload("""<html><body><a href="https://advertiser.example/offer">Offer</a></body></html>""")))
        awaitMain { "loaded" in listener.events }

        ad.show()
        // Peeks rather than takes, so the intent stays queued for the build below.
        awaitMain { shadowOf(host).peekNextStartedActivity() != null }
        // Robolectric does not launch activities on its own, so the activity is built and set up
        // from the intent that show() recorded.
        val activity = Robolectric.buildActivity(StaticAdActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        awaitMain { "impression" in listener.events }

        val webView = activity.findViewById<FrameLayout>(R.id.xenoss__staticContentLayout).getChildAt(0) as WebView
        // True means the WebView does not navigate itself; the link must leave as an intent from
        // the activity instead, as checked below.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://advertiser.example/offer"))
        awaitMain { "clicked" in listener.events }
        assertEquals("https://advertiser.example/offer", shadowOf(activity).nextStartedActivity.dataString)

        val closeZone = activity.findViewById<View>(R.id.xenoss__staticCloseButton).findViewById<View>(R.id.xenoss__countdownClickZone)
        // The close zone is not assumed to be clickable at once, so the test waits for it.
        awaitMain { closeZone.isClickable }
        closeZone.performClick()
        awaitMain { "closed" in listener.events }
        assertTrue(activity.isFinishing)
        // The exact list also rules out duplicate or extra events; here impression follows shown.
        assertEquals(listOf("loaded", "shown", "impression", "clicked", "closed"), listener.events)
    }

    @Test
    fun `a page loads unless it fails beyond repair`() {
        val results = mutableListOf<Boolean>()
        val host = initializedHost()
        CoroutineScope(Dispatchers.Main).launch { results += StaticWebView(host).loadHtml("<html>ok</html>") }
        // Waiting for the first result before starting the second load keeps the list in call
        // order.
        awaitMain { results.size == 1 }

        val broken = StaticWebView(host)
        CoroutineScope(Dispatchers.Main).launch { results += broken.loadHtml("<html>gone</html>") }
        // The render process dies while the second load is pending, so that load must resolve to
        // false.
        broken.client.onRenderProcessGone(broken, null)
        awaitMain { results.size == 2 }
        assertEquals(listOf(true, false), results)
    }

    @Test
    fun `only web and store links are reported as clicks, and no link navigates`() {
        val webView = StaticWebView(initializedHost())
        val clicks = mutableListOf<String>()
        webView.client.clickthroughEvent.onEach { clicks += it }.launchIn(CoroutineScope(Dispatchers.Main))
        // Runs the main looper once so the collector is subscribed before any link is fed.
        awaitMain { true }
        listOf("https://a.example/", "market://details?id=app", "tel:123", "about:blank").forEach {
            assertTrue(webView.client.shouldOverrideUrlLoading(webView, it))
        }
        awaitMain { clicks.size == 2 }
        assertEquals(listOf("https://a.example/", "market://details?id=app"), clicks)
    }
}
