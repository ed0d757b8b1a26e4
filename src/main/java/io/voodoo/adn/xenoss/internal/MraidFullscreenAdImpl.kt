/*
 * Wraps an MRAID interstitial as a fullscreen ad. Construction connects the interstitial's
 * callbacks to the listener. `load` runs the markup load on a main-thread coroutine with a
 * timeout, and `show` opens the activity only after a successful load. `destroy` cancels the
 * scope, which drops any load or show coroutine still pending.
 */
package io.voodoo.adn.xenoss.internal

import android.app.Activity
import io.voodoo.adn.xenoss.FullscreenAd
import io.voodoo.adn.xenoss.internal.mraid.MraidActivity
import io.voodoo.adn.xenoss.internal.mraid.MraidInterstitial
import io.voodoo.adn.xenoss.internal.ui.AssetType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration

internal class MraidFullscreenAdImpl(
  private val activity: Activity,
  @get:JvmSynthetic
  internal val adm: String,
  override var listener: FullscreenAd.Listener?
) : FullscreenAd<FullscreenAd.Listener, AdWebViewOptions> {

  /**
   * Runs on the Main dispatcher, so listener calls and the activity launch happen on the UI
   * thread.
   */
  private val scope = CoroutineScope(Dispatchers.Main)

  @get:JvmSynthetic
  internal var canShow: Boolean = false

  @get:JvmSynthetic
  internal val ad: MraidInterstitial
  /**
   * These one-shot flags are never reset. Impression and complete/hide fire at most once for this
   * instance, even across reloads or repeated callbacks.
   */
  private var needImpressionEvent: Boolean = true
  private var needDismissEvent: Boolean = true


  init {
    ad = MraidInterstitial(
      activity = activity,
      onLoaded = {
        canShow = true
        listener?.onLoad()
      },
      onLoadFailed = {
        listener?.onLoadError(it)
      },
      onShown = {
        if (needImpressionEvent) {
          needImpressionEvent = false
          listener?.onImpression()
        }
      },
      onClick = {
        listener?.onClick(AssetType.MRAID)
      },
      onClose = {
        if (needDismissEvent) {
          needDismissEvent = false
          listener?.onComplete()
          listener?.onHide()
        }
      }
    )
  }

  override fun destroy() {
    scope.cancel()
  }

  override fun load(timeout: Duration) {
    scope.launch {
      // Load results are reported through the interstitial's callbacks; on timeout the load is
      // cancelled and the listener told here.
      withTimeoutOrNull(timeout) {
        ad.load(adm)
      } ?: listener?.onLoadTimeout()
    }
  }

  override fun show(options: AdWebViewOptions) {
    scope.launch {
      // The flag is checked and cleared inside the coroutine on the main thread, so two queued
      // `show` calls cannot both launch the activity.
      if (canShow) {
        canShow = false
        listener?.onShow()
        MraidActivity.showAd(activity, ad, options)
      }
    }
  }
}
