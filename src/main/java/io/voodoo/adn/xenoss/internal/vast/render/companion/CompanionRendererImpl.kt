/*
 * A ConstraintLayout that renders a VAST companion ad: a close button with a countdown, an
 * optional privacy button, and a content area that holds either an image view or a web end card.
 * Callers are expected to call init with the options and an interactor, then load the companion,
 * then show, and finally destroy. Clicks, errors and close requests from the content and both
 * buttons are all forwarded to the interactor. The close button's countdown is configured in init
 * but only started in show.
 */
package io.voodoo.adn.xenoss.internal.vast.render.companion

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import io.voodoo.adn.R
import io.voodoo.adn.xenoss.internal.VastOptions
import io.voodoo.adn.xenoss.internal.mraid.WebEndCard
import io.voodoo.adn.xenoss.internal.ui.AdImageView
import io.voodoo.adn.xenoss.internal.ui.CountdownButton
import io.voodoo.adn.xenoss.internal.ui.CountdownButtonImpl
import io.voodoo.adn.xenoss.internal.ui.GenericIconButton
import io.voodoo.adn.xenoss.internal.ui.GenericIconButtonImpl
import io.voodoo.adn.xenoss.internal.ui.alignChild
import io.voodoo.adn.xenoss.internal.ui.detachFromParent
import io.voodoo.adn.xenoss.internal.ui.secondToMillis
import io.voodoo.adn.xenoss.internal.vast.model.VastResource
import io.voodoo.adn.xenoss.internal.vast.render.Companion
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

internal class CompanionRendererImpl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), CompanionRenderer{

    private val scope = CoroutineScope(Dispatchers.Main)
    private val dismissButton: CountdownButton
    private val resourceContainer: FrameLayout
    /**
     * Null until init; every callback reaches it through a safe call, so events that arrive before
     * init are dropped.
     */
    private var interactor: CompanionInteractor? = null
    private val infoButton: GenericIconButton

    /**
     * Set by load and cleared by destroy. Attaching, showing and destroying act on it only while
     * it is non-null.
     */
    private var contentView: CompanionContentView? = null

    /**
     * The layout must be inflated first, because the findViewById calls below look up ids inside
     * the inflated layout.
     */
    init {
        inflate(context, R.layout.xenoss__view_companion_renderer, this)
        dismissButton =
            findViewById<CountdownButtonImpl>(R.id.xenoss__companionCloseButton).apply {
                setOnClick {
                    onClose()
                }
            }

        resourceContainer = findViewById(R.id.xenoss__companionContentLayout)

        infoButton =
            findViewById<GenericIconButtonImpl>(R.id.xenoss__companionPrivacyButton).apply {
                setOnClick {
                    interactor?.onPrivacyClick()
                }
            }
    }

    /**
     * The view gets a fresh id and is removed from any earlier parent, since a view can have only
     * one parent. Clearing the container leaves exactly one content view, sized to fill it. The
     * view stays INVISIBLE until the layout is shown.
     */
    private fun attachContentView() {
        contentView?.view?.let {
            it.id = ViewCompat.generateViewId()
            it.detachFromParent()
            resourceContainer.removeAllViews()
            resourceContainer.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            it.visibility = INVISIBLE
        }
    }

    /**
     * Only a Static resource that reports itself as an image gets an image view. Every other
     * resource, including a Static one that is not an image, is handed to the web end card as raw
     * content.
     */
    private fun createContentView(resource: VastResource): CompanionContentView {
        val content = resource.content()
        return if (resource is VastResource.Static && resource.isImageResource()) {
            createImageView(content)
        } else {
            createWebView(content)
        }
    }

    private fun createImageView(url: String): CompanionContentView.Image {
        return AdImageView(context).apply {
            setOnClickListener {
                onClickThrough()
            }
            setOnErrorListener {
                onError(it)
            }
        }.let {
            CompanionContentView.Image(it, url)
        }
    }

    private fun createWebView(content: String): CompanionContentView.Web {
        return WebEndCard(context).apply {
            setClickListener { onClickThrough() }
            setErrorListener { message -> onError(message) }
            setCloseListener { onClose() }
        }.let {
            CompanionContentView.Web(it, content)
        }
    }

    private fun detachContentView() {
        resourceContainer.removeAllViews()
    }

    /**
     * A click-through also changes the close button's click-size ratio, the same call that
     * forceClickSizeRatioAfterClick makes.
     */
    private fun onClickThrough() {
        interactor?.onClickThrough()
        dismissButton.setClickSizeRatioAfterClick()
    }

    private fun onClose() {
        interactor?.onDismiss()
    }

    /**
     * After an error the close button's countdown is cancelled, as well as the interactor being
     * told.
     */
    private fun onError(message: String? = null) {
        interactor?.onError(message)
        dismissButton.cancelCountDown()
    }


    private fun renderDismissButton(options: VastOptions) {
        val renderCloseButton = options.render.closeButton
        dismissButton.setCountdown(options.closeDelaySeconds.secondToMillis(), renderCloseButton.mode)
        dismissButton.setVisible(true)
        alignChild(dismissButton, renderCloseButton)

        dismissButton.render(renderCloseButton)
    }

    /**
     * The privacy button is shown only when a privacy URL exists; otherwise it is explicitly
     * hidden.
     */
    private fun renderInfoButton(options: VastOptions) {
        if (options.privacyUrl != null) {
            val config = options.render.privacyButton
            infoButton.setVisible(true)
            alignChild(infoButton, config)
            infoButton.render(config)
        } else {
            infoButton.setVisible(false)
        }
    }

    /**
     * The content view is removed from the container before it is destroyed. The reference is then
     * dropped so a later show does not reach a destroyed view.
     */
    override fun destroy() {
        scope.cancel()
        visibility = View.GONE
        detachContentView()
        contentView?.destroy()
        contentView = null
    }

    override fun forceClickSizeRatioAfterClick() {
        dismissButton.setClickSizeRatioAfterClick()
    }

    /**
     * This must run before load and show, since their events are forwarded only once the
     * interactor is set.
     */
    override fun init(options: VastOptions, companionInteractor: CompanionInteractor) {
        this.interactor = companionInteractor
        setBackgroundColor(options.render.backgroundColor)
        renderInfoButton(options)
        renderDismissButton(options)
    }

    override suspend fun load(companion: Companion) {
        // Failures while creating or loading the content are reported as errors; a cancellation
        // is passed on.
        runCatching {
            // If creation throws, contentView keeps its earlier value and nothing is attached.
            contentView = createContentView(companion.resource)
            attachContentView()
            contentView?.load()
        }.onFailure { e ->
            if (e is CancellationException) throw e
            onError(e.message)
        }
    }

    override fun registerLifeCycle(lifecycle: Lifecycle) {
        dismissButton.registerLifeCycle(lifecycle)
    }

    /**
     * The countdown starts here, when the companion is displayed, rather than when the close
     * button is configured.
     */
    override fun show() {
        dismissButton.startCountdown()
        interactor?.onDisplayed()
        contentView?.show()
        visibility = View.VISIBLE
    }
}
