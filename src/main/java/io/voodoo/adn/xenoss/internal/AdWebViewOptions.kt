package io.voodoo.adn.xenoss.internal

import io.voodoo.adn.xenoss.internal.ui.AdWebRenderer

/**
 * Options of an HTML ad: the close button shows after [closeDelaySeconds], and the privacy button
 * opens [privacyUrl] when there is one.
 */
internal class AdWebViewOptions(
    showCloseButton: Int,
    openUrlOnClick: String?,
    renderer: AdWebRenderer,
) {
    val closeDelaySeconds: Int = showCloseButton
    val privacyUrl: String? = openUrlOnClick
    val render: AdWebRenderer = renderer
}
