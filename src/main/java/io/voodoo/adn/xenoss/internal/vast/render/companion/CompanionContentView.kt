/*
 * Wraps companion content, either an image loaded from a URL or web content given as a string,
 * behind one view with load, show and destroy, and each variant forwards those calls to the widget
 * it holds.
 */
package io.voodoo.adn.xenoss.internal.vast.render.companion

import android.view.View
import io.voodoo.adn.xenoss.Destroyable
import io.voodoo.adn.xenoss.internal.mraid.WebEndCard
import io.voodoo.adn.xenoss.internal.ui.AdImageView

internal sealed class CompanionContentView(val view: View): Destroyable {

    data class Image internal constructor(val adImage: AdImageView, val url: String): CompanionContentView(adImage) {

        override fun destroy() {
            adImage.destroy()
        }

        override suspend fun load() {
            adImage.loadAsync(url)
        }

        override fun show() {
            adImage.show()
        }
    }

    /**
     * The base view comes from the end card's view() call when this variant is constructed.
     */
    data class Web internal constructor(val webEndCard: WebEndCard, val content: String): CompanionContentView(webEndCard.view()) {

        override fun destroy() {
            webEndCard.destroy()
        }

        override suspend fun load() {
            webEndCard.load(content)
        }

        override fun show() {
            webEndCard.show()
        }
    }

    abstract suspend fun load()
    abstract fun show()
}
