/*
 * Turns an optional layout config and the ad placement into the options used to show a fullscreen
 * ad, using a fixed default for every missing field. One call builds three things: the video
 * player's renderer and timings, and the web-view options for the end card and the play-now
 * screen. A shared helper builds a new close button for each of those three screens. Every read
 * goes through a safe call, so a null layoutConfig gives an options object made only of defaults.
 */
package io.voodoo.adn.sdk.internal.service.ad.ui

import io.voodoo.adn.sdk.internal.domain.model.AdButtonClickRatio
import io.voodoo.adn.sdk.internal.domain.model.AdButtonDelaySeconds
import io.voodoo.adn.sdk.internal.domain.model.AdButtonPosition
import io.voodoo.adn.sdk.internal.domain.model.AdButtonSize
import io.voodoo.adn.sdk.internal.domain.model.AdLayoutConfig
import io.voodoo.adn.sdk.internal.domain.model.CloseButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.CloseButtonType
import io.voodoo.adn.sdk.internal.domain.model.SkipButtonType
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.xenoss.FullscreenAdOptions
import io.voodoo.adn.xenoss.internal.AdWebViewOptions
import io.voodoo.adn.xenoss.internal.VastOptions
import io.voodoo.adn.xenoss.internal.ui.AdWebRenderer
import io.voodoo.adn.xenoss.internal.ui.DefaultCloseButton
import io.voodoo.adn.xenoss.internal.vast.render.DefaultCTAButton
import io.voodoo.adn.xenoss.internal.vast.render.DefaultMuteButton
import io.voodoo.adn.xenoss.internal.vast.render.DefaultPlayerProgressBar
import io.voodoo.adn.xenoss.internal.vast.render.DefaultPrivacyButton
import io.voodoo.adn.xenoss.internal.vast.render.DefaultSkipButton
import io.voodoo.adn.xenoss.internal.vast.render.VastRenderer

/**
 * Colors are packed ARGB Ints. The 0xFF... literals are too large for Int and so are typed as
 * Long, which is why .toInt() is needed to fold them into a signed Int.
 */
internal const val DEFAULT_PLAYER_PROGRESS_COLOR = 0xFF1877F2.toInt()
internal const val DEFAULT_BACKGROUND_COLOR = 0xFF0C0C0C.toInt()
internal const val DEFAULT_BUTTON_COLOR = android.graphics.Color.WHITE
/**
 * Black with an alpha of 0x29, used as a see-through backdrop behind the call-to-action text.
 */
internal const val DEFAULT_CTA_BUTTON_BGD = 0x29000000

/**
 * Each field falls back on its own, so a partial config keeps the fields it has. For example, a
 * null config gives a simple cross at top right, medium size, white, with a 100 percent click
 * ratio.
 */
private fun closeCountdownButton(closeButtonConfig: CloseButtonConfig?): DefaultCloseButton {
    return DefaultCloseButton(
        type = (closeButtonConfig?.type ?: CloseButtonType.SIMPLE_CROSS).value,
        alignment = (closeButtonConfig?.position ?: AdButtonPosition.TOP_RIGHT).value,
        size = (closeButtonConfig?.size ?: AdButtonSize.MEDIUM).value,
        color = closeButtonConfig?.color ?: DEFAULT_BUTTON_COLOR,
        clickRatio = (closeButtonConfig?.clickableRatio ?: AdButtonClickRatio.PERCENT_100).value,
    )
}

internal fun fullscreenRenderingOptions(
    adPlacement: AdnAdPlacement,
    layoutConfig: AdLayoutConfig?
): FullscreenAdOptions {
    // Each of these is null when layoutConfig is null, so every reader below must supply its own
    // default.
    val closeButtonConfig = layoutConfig?.closeButton
    val skipButtonConfig = layoutConfig?.skipButton
    val muteButtonConfig = layoutConfig?.muteButton
    val informationButtonConfig = layoutConfig?.informationButton
    val learnMoreButtonConfig = layoutConfig?.learnMoreButton
    val progressbarConfig = layoutConfig?.progressbar

    // By default the buttons sit in the corners: privacy at top left, mute at bottom left,
    // call-to-action at bottom right, and both skip and close at top right. The skip button's
    // default click ratio is PERCENT_75_100, while the close button's is PERCENT_100.
    val renderer = VastRenderer(
        backgroundColor = layoutConfig?.backgroundColor ?: DEFAULT_BACKGROUND_COLOR,
        muteButton = DefaultMuteButton(
            size = (muteButtonConfig?.size ?: AdButtonSize.MEDIUM).value,
            color = muteButtonConfig?.color ?: DEFAULT_BUTTON_COLOR,
            position = (muteButtonConfig?.position ?: AdButtonPosition.BOTTOM_LEFT).value
        ),
        playerProgressBar = DefaultPlayerProgressBar(
            color = progressbarConfig?.color ?: DEFAULT_PLAYER_PROGRESS_COLOR
        ),
        skipButton = DefaultSkipButton(
            type = (skipButtonConfig?.type ?: SkipButtonType.PROGRESSBAR_WITH_CLOSE).value,
            position = (skipButtonConfig?.position ?: AdButtonPosition.TOP_RIGHT).value,
            size = (skipButtonConfig?.size ?: AdButtonSize.MEDIUM).value,
            color = skipButtonConfig?.color ?: DEFAULT_BUTTON_COLOR,
            clickRatio = (skipButtonConfig?.clickableRatio ?: AdButtonClickRatio.PERCENT_75_100).value,
        ),
        closeButton = closeCountdownButton(closeButtonConfig),
        ctaButton = DefaultCTAButton(
            size = (learnMoreButtonConfig?.size ?: AdButtonSize.MEDIUM).value,
            textColor = learnMoreButtonConfig?.textColor ?: DEFAULT_BUTTON_COLOR,
            buttonColor = learnMoreButtonConfig?.color ?: DEFAULT_CTA_BUTTON_BGD,
            position = (learnMoreButtonConfig?.position ?: AdButtonPosition.BOTTOM_RIGHT).value,
        ),
        privacyButton = DefaultPrivacyButton(
            size = (informationButtonConfig?.size ?: AdButtonSize.MEDIUM).value,
            color = informationButtonConfig?.color ?: DEFAULT_BUTTON_COLOR,
            position = (informationButtonConfig?.position ?: AdButtonPosition.TOP_LEFT).value
        )
    )
    // This default is used only when the skip config gives no delay of its own. For example, an
    // interstitial with no skip delay gets 5 seconds, and any other placement gets 15.
    val defaultDelay = if (adPlacement == AdnAdPlacement.INTERSTITIAL) {
        AdButtonDelaySeconds.DELAY_5 // default Interstitial delay is 5 secs
    } else {
        AdButtonDelaySeconds.DELAY_15 // default delay for other placements is 15 secs
    }
    // The close delay defaults to 5 seconds for every placement and is used the same way on all
    // three surfaces. forceSkip, the progress bar and the call-to-action button all default to
    // false, so the config must switch them on explicitly.
    return FullscreenAdOptions(
        vastOptions = VastOptions(
            skipDelaySeconds = skipButtonConfig?.delay?.value ?: defaultDelay.value,
            forceSkip = layoutConfig?.forceSkip ?: false,
            closeDelaySeconds = closeButtonConfig?.delay?.value ?: AdButtonDelaySeconds.DELAY_5.value,
            privacyUrl = "https://www.adnetwork.example/privacy",
            progressBarEnabled = progressbarConfig?.enabled ?: false,
            ctaEnabled = learnMoreButtonConfig?.enabled ?: false,
            render = renderer,
        ),
        endcardOptions = AdWebViewOptions(
            closeDelaySeconds = closeButtonConfig?.delay?.value ?: AdButtonDelaySeconds.DELAY_5.value,
            privacyUrl = "https://www.adnetwork.example/privacy",
            renderer = AdWebRenderer(
                backgroundColor = layoutConfig?.backgroundColor ?: DEFAULT_BACKGROUND_COLOR,
                closeButton = closeCountdownButton(closeButtonConfig)
            )
        ),
        playNowOptions = AdWebViewOptions(
            closeDelaySeconds = closeButtonConfig?.delay?.value ?: AdButtonDelaySeconds.DELAY_5.value,
            privacyUrl = "https://www.adnetwork.example/privacy",
            renderer = AdWebRenderer(
                backgroundColor = layoutConfig?.backgroundColor ?: DEFAULT_BACKGROUND_COLOR,
                closeButton = closeCountdownButton(closeButtonConfig)
            ),
        )
    )
}
