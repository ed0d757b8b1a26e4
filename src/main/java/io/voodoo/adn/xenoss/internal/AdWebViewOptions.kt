package io.voodoo.adn.xenoss.internal

import io.voodoo.adn.xenoss.internal.ui.AdWebRenderer

/**
 * Options of an HTML ad: the close button shows after [closeDelaySeconds], and the privacy button
 * opens [privacyUrl] when there is one.
 */
internal class AdWebViewOptions(
    val closeDelaySeconds: Int,
    val privacyUrl: String?,
    renderer: AdWebRenderer,
) {
    val render: AdWebRenderer = renderer
}
