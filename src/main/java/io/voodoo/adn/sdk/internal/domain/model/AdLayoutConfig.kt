package io.voodoo.adn.sdk.internal.domain.model

/**
 * Configuration for the ad layout.
 *
 * @property backgroundColor The background color of the ad view.
 * @property forceSkip Whether skipping is forced.
 * @property closeButton Configuration for the close button.
 * @property skipButton Configuration for the skip button.
 * @property muteButton Configuration for the mute button.
 * @property informationButton Configuration for the information button.
 * @property learnMoreButton Configuration for the learn more button.
 * @property progressbar Configuration for the progress bar.
 */
data class AdLayoutConfig(
    val backgroundColor: Int?,
    val forceSkip: Boolean?,
    val closeButton: CloseButtonConfig?,
    val skipButton: SkipButtonConfig?,
    val muteButton: AdButtonConfig?,
    val informationButton: AdButtonConfig?,
    val learnMoreButton: LearnMoreButtonConfig?,
    val progressbar: ProgressbarConfig?
)
