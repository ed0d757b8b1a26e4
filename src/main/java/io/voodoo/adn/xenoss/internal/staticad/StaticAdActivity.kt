/*
 * Full-screen host for an already loaded StaticWebView. showAd stores the web view, options, the
 * caller's orientation and the event callback in companion fields, then starts this activity on
 * the main thread. onCreate reads those fields, moves the web view into its layout, sets up the
 * close and privacy buttons, and reports clicks, errors and the impression through the callback.
 * finish tears everything down and clears the fields; since they are single fields, a later showAd
 * replaces any ad stored earlier.
 */
package io.voodoo.adn.xenoss.internal.staticad

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import io.voodoo.adn.R
import io.voodoo.adn.xenoss.internal.AdWebViewOptions
import io.voodoo.adn.xenoss.internal.ui.CountdownButton
import io.voodoo.adn.xenoss.internal.ui.CountdownButtonImpl
import io.voodoo.adn.xenoss.internal.ui.GenericIconButtonImpl
import io.voodoo.adn.xenoss.internal.ui.alignChild
import io.voodoo.adn.xenoss.internal.ui.detachFromParent
import io.voodoo.adn.xenoss.internal.ui.secondToMillis
import io.voodoo.adn.xenoss.internal.utils.ExternalLinkHandler
import io.voodoo.adn.xenoss.internal.utils.disableBackPressed
import io.voodoo.adn.xenoss.internal.utils.hideSystemUI
import io.voodoo.adn.xenoss.internal.utils.setOrientation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext

/**
 * Shows a [StaticWebView] full screen, with a close button after its delay and a privacy button.
 */
class StaticAdActivity : AppCompatActivity() {

    private var closeButton: CountdownButton? = null
    private val externalLinkHandler = ExternalLinkHandler(this)
    /**
     * Runs the click and error collectors on the main thread, where they open links and touch
     * views; finish cancels it.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    companion object {
        /**
         * The ad reaches the activity through these static fields, which showAd sets and finish
         * clears.
         */
        private var staticWebView: StaticWebView? = null
        private var staticOptions: AdWebViewOptions? = null
        private var staticOrientation: Int? = null
        private var onAdEvent: ((StaticAdEvent) -> Unit)? = null

        internal suspend fun showAd(
            webView: StaticWebView,
            activity: Activity,
            options: AdWebViewOptions,
            onEvent: (StaticAdEvent) -> Unit,
        ) {
            staticWebView = webView
            staticOptions = options
            // onCreate applies this value to the ad screen, so it opens in the caller's
            // orientation.
            staticOrientation = activity.requestedOrientation
            onAdEvent = onEvent
            withContext(Dispatchers.Main) {
                activity.startActivity(Intent(activity, StaticAdActivity::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = staticWebView
        val options = staticOptions
        // Without a stored ad, as when finish has already cleared the fields, the screen closes at
        // once; finish then finds no web view, so no Dismiss is reported.
        if (webView == null || options == null) {
            finish()
            return
        }
        hideSystemUI()
        disableBackPressed()
        setOrientation(staticOrientation)

        setContentView(R.layout.xenoss__activity_static)
        // The web view may still sit in another parent, and a view that has a parent cannot be
        // added to a second one.
        webView.detachFromParent()
        findViewById<FrameLayout>(R.id.xenoss__staticContentLayout).addView(
            webView,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT),
        )
        render(options)

        // Both collectors run in scope, so they stop once finish cancels it.
        webView.client.clickthroughEvent
            .onEach { url ->
                externalLinkHandler.open(url)
                onAdEvent?.invoke(StaticAdEvent.ClickThrough)
            }
            .launchIn(scope)
        // Only a true value reports Error; the screen stays open and the close button keeps
        // working.
        webView.client.hasUnrecoverableError
            .filter { it }
            .onEach { onAdEvent?.invoke(StaticAdEvent.Error) }
            .launchIn(scope)

        // The countdown starts only after render has set its length and mode; the impression is
        // then reported once for this onCreate.
        closeButton?.startCountdown()
        onAdEvent?.invoke(StaticAdEvent.Impression)
    }

    private fun render(options: AdWebViewOptions) {
        val layout = findViewById<ConstraintLayout>(R.id.xenoss__staticLayout)
        layout.setBackgroundColor(options.render.backgroundColor)

        val closeBtn = findViewById<CountdownButtonImpl>(R.id.xenoss__staticCloseButton)
        closeButton = closeBtn
        closeBtn.registerLifeCycle(lifecycle)
        closeBtn.setVisible(true)
        closeBtn.setOnClick { finish() }
        // The delay is given in seconds and converted here, e.g. 5 becomes 5000 ms.
        closeBtn.setCountdown(options.closeDelaySeconds.secondToMillis(), options.render.closeButton.mode)
        layout.alignChild(closeBtn, options.render.closeButton)
        closeBtn.render(options.render.closeButton)

        val privacyBtn = findViewById<GenericIconButtonImpl>(R.id.xenoss__staticInfoButton)
        val privacyUrl = options.privacyUrl
        // Without a privacy url the button is set GONE and takes no space in the layout.
        if (privacyUrl != null) {
            privacyBtn.setVisible(true)
            privacyBtn.setOnClick { externalLinkHandler.open(privacyUrl) }
            layout.alignChild(privacyBtn, options.render.privacyButton)
            privacyBtn.render(options.render.privacyButton)
        } else {
            privacyBtn.setVisible(false)
        }
    }

    /**
     * However the screen closes, the ad is told it was dismissed and its WebView is released.
     */
    override fun finish() {
        // The scope is cancelled before Dismiss, so no click or error event can follow it, and the
        // web view leaves the layout before it is destroyed. The callback is cleared only after
        // Dismiss has been sent.
        super.finish()
        scope.cancel()
        closeButton?.destroy()
        staticWebView?.let { webView ->
            webView.detachFromParent()
            onAdEvent?.invoke(StaticAdEvent.Dismiss)
            webView.destroy()
        }
        staticWebView = null
        staticOptions = null
        onAdEvent = null
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Bars brought back by a swipe are hidden again whenever the window regains focus.
        if (hasFocus) {
            hideSystemUI()
        }
    }
}
