/*
 * Holds VAST display settings for show; by default skip, mute control, progress bar and
 * call-to-action are on, with five-second skip and close delays and no privacy link.
 */
package io.voodoo.adn.xenoss.internal

import io.voodoo.adn.xenoss.internal.vast.render.VastRenderer

internal class VastOptions(
    val skipEnabled: Boolean = true,
    val skipDelaySeconds: Int = 5,
    val forceSkip: Boolean = false,
    val closeDelaySeconds: Int = 5,
    val canMute: Boolean = true,
    val isMute: Boolean = false,
    val privacyUrl: String? = null,
    val progressBarEnabled: Boolean = true,
    val ctaEnabled: Boolean = true,
    val render: VastRenderer = VastRenderer(),
)
