package io.voodoo.adn.xenoss

import io.voodoo.adn.xenoss.internal.AdWebViewOptions
import io.voodoo.adn.xenoss.internal.VastOptions

/**
 * The options of each kind of full-screen ad: VAST, HTML end card and HTML playable.
 */
internal class FullscreenAdOptions(
    val vastOptions: VastOptions,
    val endcardOptions: AdWebViewOptions,
    val playNowOptions: AdWebViewOptions,
)
