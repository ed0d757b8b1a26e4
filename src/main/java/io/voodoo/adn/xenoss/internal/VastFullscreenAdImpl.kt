/*
 * Loads a VAST ad from the adm markup on the main thread within a time limit, keeps it, and later
 * shows it through VastActivity while passing controller events on to the listener. load must
 * succeed before show, because show with no stored ad reports onLoadError instead. The need* flags
 * make show, impression, complete, skip, dismiss and error callbacks fire at most once across all
 * show calls, while click-throughs are passed on every time. destroy cancels the shared scope,
 * which stops pending load or show work.
 */
package io.voodoo.adn.xenoss.internal

import android.app.Activity
import io.voodoo.adn.xenoss.FullscreenAd
import io.voodoo.adn.xenoss.internal.utils.Result
import io.voodoo.adn.xenoss.internal.vast.VastActivity
import io.voodoo.adn.xenoss.internal.vast.VastAdLoader
import io.voodoo.adn.xenoss.internal.vast.model.VastError
import io.voodoo.adn.xenoss.internal.vast.render.ad.VastAdControllerEvent
import io.voodoo.adn.xenoss.internal.vast.render.Ad
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration

internal class VastFullscreenAdImpl(
    private val activity: Activity,
    internal val adm: String,
    override var listener: VastFullscreenAdListener?,
    internal val loadVast: VastAdLoader,
) : FullscreenAd<VastFullscreenAdListener, VastOptions> {

    /**
     * All work runs in this main-thread scope, so vastAd and the flags are only touched on the
     * main thread; after destroy cancels it, coroutines launched later never run their body.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private var needShowEvent = true
    internal var vastAd: Ad? = null
    internal var needImpressionEvent = true
    internal var needCompleteEvent = true
    internal var needSkipEvent = true
    internal var needDismissEvent = true
    internal var needErrorEvent = true

    override fun destroy() {
        scope.cancel()
    }

    override fun load(timeout: Duration) {
        scope.launch {
            // withTimeoutOrNull yields null if the loader is still running when the timeout ends,
            // so a timeout and a failed Result both lead to onLoadError.
            val result: Result<Ad, VastError>? = withTimeoutOrNull(timeout) {
                loadVast(adm)
            }
            if (result is Result.Success) {
                // A later successful load replaces the stored ad but leaves the need* flags as
                // they are, so callbacks already sent are not sent again.
                vastAd = result.value
                listener?.onLoad()
            } else {
                listener?.onLoadError()
            }
        }
    }

    override fun show(options: VastOptions) {
        scope.launch {
            // With no stored ad, because load has not finished or it failed, the listener gets
            // onLoadError rather than onShow.
            vastAd?.let { vast ->
                if (needShowEvent) {
                    needShowEvent = false
                    listener?.onShow()
                }
                // Each playback event is forwarded to the listener at most once; clicks every time.
                VastActivity.showAd(activity, vast, options) { event ->
                    when (event) {
                        VastAdControllerEvent.Impression -> if (needImpressionEvent) {
                            needImpressionEvent = false
                            listener?.onImpression()
                        }
                        VastAdControllerEvent.Complete -> if (needCompleteEvent) {
                            needCompleteEvent = false
                            listener?.onComplete()
                        }
                        VastAdControllerEvent.Skip -> if (needSkipEvent) {
                            needSkipEvent = false
                            listener?.onSkip()
                        }
                        VastAdControllerEvent.Dismiss -> if (needDismissEvent) {
                            needDismissEvent = false
                            listener?.onDismiss()
                        }
                        is VastAdControllerEvent.Error -> if (needErrorEvent) {
                            needErrorEvent = false
                            listener?.onShowError(event.assetType, event.message)
                        }
                        is VastAdControllerEvent.ClickThrough -> listener?.onClick(event.assetType, event.clickCoordinate)
                    }
                }
            } ?: listener?.onLoadError()
        }
    }
}
