/*
 * Shows HTML markup as a fullscreen ad through a lazily created web view on a main-thread
 * coroutine scope. `load` renders `adm` within the timeout and reports either `onLoad` or
 * `onLoadError`. `show` opens the activity and turns its events into listener calls. Per-instance
 * flags limit the show, impression, show-error and hide callbacks to one each.
 */
package io.voodoo.adn.xenoss.internal

import android.app.Activity
import io.voodoo.adn.xenoss.FullscreenAd
import io.voodoo.adn.xenoss.internal.staticad.StaticAdActivity
import io.voodoo.adn.xenoss.internal.staticad.StaticAdEvent
import io.voodoo.adn.xenoss.internal.staticad.StaticWebView
import io.voodoo.adn.xenoss.internal.ui.AssetType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration

internal class StaticFullscreenAdImpl(
  private val activity: Activity,
  @get:JvmSynthetic internal val adm: String,
  override var listener: FullscreenAd.Listener?
) : FullscreenAd<FullscreenAd.Listener, AdWebViewOptions> {
  private val scope = CoroutineScope(Dispatchers.Main)
  /**
   * Created on first access, whether that comes from `load`, `show` or `destroy`.
   */
  @get:JvmSynthetic internal val staticWebView by lazy {
    StaticWebView(activity)
  }

  private var needShowEvent: Boolean = true
  @get:JvmSynthetic internal var needImpressionEvent: Boolean = true
  @get:JvmSynthetic internal var needDismissEvent: Boolean = true
  @get:JvmSynthetic internal var needShowErrorEvent: Boolean = true

  override fun destroy() {
    scope.cancel()

    staticWebView.destroy()
  }

  override fun load(timeout: Duration) {
    scope.launch {
      // `loaded` is null if the timeout expires first.
      val loaded = withTimeoutOrNull(timeout) {
        staticWebView.loadHtml(adm)
      }
      // A timeout (null) and any result other than true both take the error branch, with the same
      // message.
      if (loaded == true) {
        listener?.onLoad()
      } else {
        listener?.onLoadError("Failed to load ad")
      }
    }
  }

  override fun show(options: AdWebViewOptions) {
    scope.launch {
      // Unlike the load result, `show` is not gated. Only the first call reports `onShow`, but
      // every call launches the activity again.
      if (needShowEvent) {
        needShowEvent = false
        listener?.onShow()
      }

      StaticAdActivity.showAd(staticWebView, activity, options) { event ->
        when (event) {
          StaticAdEvent.Impression -> {
            if (needImpressionEvent) {
              needImpressionEvent = false
              listener?.onImpression()
            }
          }
          StaticAdEvent.Error -> {
            if (needShowErrorEvent) {
              needShowErrorEvent = false
              listener?.onShowError(AssetType.STATIC)
            }
          }
          // Dismiss reports `onHide` only, with no `onComplete`.
          StaticAdEvent.Dismiss -> {
            if (needDismissEvent) {
              needDismissEvent = false
              listener?.onHide()
            }
          }
          // Click-throughs are not deduplicated, so each one reaches the listener.
          StaticAdEvent.ClickThrough -> {
            listener?.onClick(AssetType.STATIC)
          }
          else -> {
            // nothing
          }
        }
      }
    }
  }
}
