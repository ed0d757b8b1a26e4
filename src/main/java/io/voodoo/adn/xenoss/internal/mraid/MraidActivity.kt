/*
 * Full-screen activity that shows an MRAID interstitial. showAd stores the ad, its options and the
 * caller's requested orientation in companion fields, then starts the activity, which reads them
 * in onCreate and finishes at once if the ad or the options are missing. Otherwise onCreate hides
 * the system UI, blocks back presses, applies the orientation, attaches the ad's view, renders the
 * close and privacy buttons, and calls show to start the close countdown. finish tears down in
 * order: it removes the view, destroys the close button, notifies the ad of the forced close, then
 * destroys the ad.
 */
package io.voodoo.adn.xenoss.internal.mraid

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
import io.voodoo.adn.xenoss.internal.ui.CountdownRenderMode
import io.voodoo.adn.xenoss.internal.ui.GenericIconButtonImpl
import io.voodoo.adn.xenoss.internal.ui.alignChild
import io.voodoo.adn.xenoss.internal.ui.secondToMillis
import io.voodoo.adn.xenoss.internal.utils.ExternalLinkHandler
import io.voodoo.adn.xenoss.internal.utils.disableBackPressed
import io.voodoo.adn.xenoss.internal.utils.hideSystemUI
import io.voodoo.adn.xenoss.internal.utils.setOrientation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

class MraidActivity : AppCompatActivity() {

    private var closeButton: CountdownButton? = null
    private val externalLinkHandler = ExternalLinkHandler(this)

    private fun attachContentView(mraid: MraidInterstitial) {
        val contentView = mraid.view()
        val frame = findViewById<FrameLayout>(R.id.xenoss__mraidContentLayout)
        // Clearing first ensures the frame holds only this ad's view, which fills the frame in
        // both directions.
        frame.removeAllViews()
        frame.addView(contentView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    private fun detachContentView() {
        findViewById<FrameLayout?>(R.id.xenoss__mraidContentLayout)?.removeAllViews()
    }

    companion object {

        /**
         * The latest created activity is held weakly so it can still be collected after it closes;
         * weakActivity then returns null.
         */
        private var _weakActivity: WeakReference<Activity?> = WeakReference(null)

        internal var weakActivity: Activity?
            get() = _weakActivity.get()
            set(value) {
                _weakActivity = WeakReference(value)
            }

        /**
         * These fields are shared by all instances, and each showAd call overwrites them before
         * the activity starts.
         */
        private var mraidAd: MraidInterstitial? = null
        private var mraidOptions: AdWebViewOptions? = null
        private var mraidOrientation: Int? = null

        internal suspend fun showAd(activity: Activity, mraidInterstitial: MraidInterstitial, options: AdWebViewOptions) {
            mraidAd = mraidInterstitial
            mraidOptions = options
            // The caller's orientation is saved so onCreate can apply the same orientation to the
            // new activity.
            mraidOrientation = activity.requestedOrientation
            // startActivity is launched on the main dispatcher whatever dispatcher the caller runs
            // on.
            withContext(Dispatchers.Main) {
                launch {
                    activity.startActivity(Intent(activity, MraidActivity::class.java))
                }
            }
        }
    }

    private fun initViews() {
        mraidAd?.let(::attachContentView)
        mraidOptions?.let(::render)
    }

    private fun render(options: AdWebViewOptions) {
        val layout = findViewById<ConstraintLayout>(R.id.xenoss__mraidLayout)

        layout.setBackgroundColor(options.render.backgroundColor)

        // Close button
        val closeBtn = findViewById<CountdownButtonImpl>(R.id.xenoss__mraidCloseButton)
        closeButton = closeBtn
        closeBtn.registerLifeCycle(lifecycle)
        closeBtn.setVisible(true)
        // Tapping close calls finish, which runs the teardown below.
        closeBtn.setOnClick { this.finish() }
        // The countdown is only configured here; it starts in show, which runs after initViews has
        // set closeButton.
        closeBtn.setCountdown(options.closeDelaySeconds.secondToMillis(), CountdownRenderMode.INVISIBLE_ICON)
        options.render.closeButton.let { render ->
            layout.alignChild(closeBtn, render)
            closeBtn.render(render)
        }

        // Privacy button
        val privacyBtn = findViewById<GenericIconButtonImpl>(R.id.xenoss__mraidInfoButton)
        // The privacy button is shown and linked only when a URL is given; otherwise it stays
        // hidden.
        if (options.privacyUrl != null) {
            val privacyRender = options.render.privacyButton
            privacyBtn.setVisible(true)
            privacyBtn.setOnClick { externalLinkHandler.open(options.privacyUrl) }
            layout.alignChild(privacyBtn, privacyRender)
            privacyBtn.render(privacyRender)
        } else {
            privacyBtn.setVisible(false)
        }
    }

    override fun finish() {
        super.finish()
        detachContentView()
        closeButton?.destroy()
        // The ad is told about the forced close before it is destroyed, so it is still alive when
        // notified.
        mraidAd?.onForceClose()
        mraidAd?.destroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This instance is recorded before the ad and options are checked, so a launch that
        // finishes at once is also recorded.
        weakActivity = this
        if (mraidAd != null && mraidOptions != null) {
            hideSystemUI()
            disableBackPressed()
            setOrientation(mraidOrientation)

            setContentView(R.layout.xenoss__activity_mraid)
            initViews()
            show()
        } else {
            finish()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // System UI is hidden again each time the window regains focus.
        if (hasFocus) {
            hideSystemUI()
        }
    }

    /**
     * Order matters: the countdown starts, the ad is shown, and only then is it told its view is
     * displayed.
     */
    fun show() {
        closeButton?.startCountdown()
        mraidAd?.show()
        mraidAd?.onViewShown()
    }
}
