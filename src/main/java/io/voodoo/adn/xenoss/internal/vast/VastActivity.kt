/*
 * Shows a VAST ad in a full-screen activity and relays its events back to the caller. showAd
 * stores the ad, the options and the caller's orientation in companion fields. It then starts two
 * coroutines on the main thread: one forwards currentAdEvents to the callback until a Dismiss
 * arrives, and the other starts the activity. onCreate reads those fields, builds the linear,
 * companion and ad controllers, and re-emits the ad controller's events into currentAdEvents. The
 * fields must be set before the activity is created, and the collector's cleanup clears them once
 * the ad ends.
 */
package io.voodoo.adn.xenoss.internal.vast

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.safedk.android.utils.Logger
import io.voodoo.adn.R
import io.voodoo.adn.xenoss.internal.VastOptions
import io.voodoo.adn.xenoss.internal.utils.ExternalLinkHandler
import io.voodoo.adn.xenoss.internal.utils.disableBackPressed
import io.voodoo.adn.xenoss.internal.utils.hideSystemUI
import io.voodoo.adn.xenoss.internal.utils.setOrientation
import io.voodoo.adn.xenoss.internal.vast.render.Ad
import io.voodoo.adn.xenoss.internal.vast.render.ad.VastAdController
import io.voodoo.adn.xenoss.internal.vast.render.ad.VastAdControllerEvent
import io.voodoo.adn.xenoss.internal.vast.render.ad.VastAdControllerImpl
import io.voodoo.adn.xenoss.internal.vast.render.companion.CompanionControllerImpl
import io.voodoo.adn.xenoss.internal.vast.render.companion.CompanionRendererImpl
import io.voodoo.adn.xenoss.internal.vast.render.linear.LinearControllerImpl
import io.voodoo.adn.xenoss.internal.vast.render.linear.LinearRendererImpl
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class VastActivity : AppCompatActivity() {
    companion object {
        /**
         * The ad and options reach the activity through these fields rather than Intent extras, so
         * they exist only within the current process.
         */
        internal var vastAd: Ad? = null
        internal var vastOptions: VastOptions? = null
        /**
         * Requested orientation of the launching activity, read in showAd and applied to this
         * activity in onCreate.
         */
        private var vastOrientation: Int? = null

        /**
         * All events of the current ad are shared here.
         */
        internal val currentAdEvents = MutableSharedFlow<VastAdControllerEvent>()

        /**
         * Does the provided event represents a user dismiss.
         */
        internal fun VastAdControllerEvent.isDismiss(): Boolean {
            return when (this) {
                VastAdControllerEvent.Dismiss -> true
                else -> false
            }
        }

        /**
         * A weak reference to the ad activity is kept.
         */
        private var _weakActivity: WeakReference<Activity?> = WeakReference(null)
        /**
         * Assigning replaces the whole reference, so setting null drops the activity, and the
         * getter returns null once the activity has been collected.
         */
        internal var weakActivity: Activity?
            get() = _weakActivity.get()
            set(value) {
                _weakActivity = WeakReference(value)
            }

        /**
         * Show the [ad] in a full-screen activity using the given [options].
         * Ad events will either be delivered to the [onAdEvent] callback,
         * and/or with the [currentAdEvents] shared flow.
         */
        internal suspend fun showAd(
            activity: Activity,
            ad: Ad,
            options: VastOptions,
            onAdEvent: (VastAdControllerEvent) -> Unit,
        ) {
            // These must be set before startActivity below, otherwise onCreate finds them null and
            // finishes at once.
            vastAd = ad
            vastOptions = options
            vastOrientation = activity.requestedOrientation
            // Both launches are children of withContext, so showAd suspends until a Dismiss ends
            // the collector or the caller is cancelled.
            withContext(Dispatchers.Main) {
                launch {
                    try {
                        // This coroutine is launched first, so it subscribes before the activity
                        // can emit. The shared flow has no replay, so a later subscriber would
                        // miss earlier events.
                        val currentAdEventsCallback = currentAdEvents.onEach {
                            onAdEvent.invoke(it)
                        }
                        // onEach runs before the predicate, so the Dismiss event is also passed to
                        // onAdEvent before collection stops.
                        currentAdEventsCallback.firstOrNull { it.isDismiss() }
                    } finally {
                        // Runs on dismiss and on cancellation alike, clearing the shared state and
                        // closing the activity if it is still alive.
                        vastOptions = null
                        vastAd = null
                        weakActivity?.finish()
                        weakActivity = null
                    }
                }
                launch {
                    val intent = Intent(activity, VastActivity::class.java)
                    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
                    activity.startActivity(intent)
                }
            }
        }
    }

    private var adController: VastAdController? = null
    /**
     * All of this activity's coroutines run here on the main thread, and onDestroy cancels them.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    private fun render(options: VastOptions) {
        findViewById<ConstraintLayout>(R.id.xenoss__vastLayout).setBackgroundColor(
            options.render.backgroundColor
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered so that showAd's cleanup can finish this activity.
        weakActivity = this
        val externalLinkHandler = ExternalLinkHandler(this)

        val options = vastOptions
        val ad = vastAd
        // Happens when the activity is created after cleanup has cleared the fields, or in a new
        // process where they were never set.
        if (options == null || ad == null) {
            Log.d("VastActivity", "Couldn't create ad controller: missing data in Intent")
            finish()
        } else {
            // Hiding system UI
            hideSystemUI()
            disableBackPressed()
            setOrientation(vastOrientation)

            setContentView(R.layout.xenoss__activity_vast)
            val linearController = LinearControllerImpl(
                linear = ad.linear,
                renderer = findViewById<LinearRendererImpl>(R.id.xenoss__linearRenderer).apply {
                    // Renderers follow this activity's lifecycle directly.
                    registerLifeCycle(lifecycle)
                },
                externalLinkHandler = externalLinkHandler,
                vastOptions = options
            )
            val companionRenderer = findViewById<CompanionRendererImpl>(R.id.xenoss__companionRenderer).apply {
                registerLifeCycle(lifecycle)
            }
            // The companion controller is null when the ad has no companion, and
            // VastAdControllerImpl receives it as nullable.
            val companionController = ad.companion?.let {
                CompanionControllerImpl(
                    companion = it,
                    renderer = companionRenderer,
                    externalLinkHandler = externalLinkHandler,
                    vastOptions = options
                )
            }
            val vastAdController = VastAdControllerImpl(ad, linearController, companionController, options)
            adController = vastAdController

            // emit suspends until subscribers to the shared flow take the event, so showAd's
            // callback sees each event before a dismiss finishes this activity.
            vastAdController.event.onEach {
                currentAdEvents.emit(it)
                if (it.isDismiss()) {
                    finish()
                }
            }.launchIn(scope)

            render(options)
            // Run in scope, so the show is cancelled if the activity is destroyed.
            scope.launch {
                vastAdController.show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The controller is released before its event collection and show coroutine are cancelled.
        adController?.destroy()
        scope.cancel()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The system UI can reappear while focus is lost, so it is hidden again whenever focus
        // returns.
        if (hasFocus) {
            hideSystemUI()
        }
    }
}
