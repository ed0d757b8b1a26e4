/*
 * Maps a decoded bid response into the SDK's AdData. The markup and bid fields pass through
 * unchanged, and the creative type is resolved from the markup and the declared type. The
 * short-keyed layout object is expanded into one config per button. Each layout attribute is
 * resolved on its own: an absent, unknown or unparsable value yields null for that attribute only.
 * The resolvers do not throw for these values, so a partly malformed layout still produces an
 * AdData.
 */
package io.voodoo.adn.sdk.internal.data.model

import android.graphics.Color
import io.voodoo.adn.sdk.internal.domain.model.AdButtonClickRatio
import io.voodoo.adn.sdk.internal.domain.model.AdButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.AdButtonDelaySeconds
import io.voodoo.adn.sdk.internal.domain.model.AdButtonPosition
import io.voodoo.adn.sdk.internal.domain.model.AdButtonSize
import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.internal.domain.model.AdLayoutConfig
import io.voodoo.adn.sdk.internal.domain.model.CloseButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.CloseButtonType
import io.voodoo.adn.sdk.internal.domain.model.LearnMoreButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.ProgressbarConfig
import io.voodoo.adn.sdk.internal.domain.model.SkipButtonConfig
import io.voodoo.adn.sdk.internal.domain.model.SkipButtonType
import io.voodoo.adn.xenoss.CreativeType
import io.voodoo.adn.xenoss.CreativeTypeResolver
import kotlinx.serialization.Serializable

/**
 * adm is the only non-nullable field; toAdData both passes it into AdData and uses it to resolve
 * the creative type.
 */
@Serializable
internal data class BidResponse(
    val adm: String,
    val crtype: String?,
    val lc: Lc?,
    val bi: String?,
    val bt: String?,
    val bpeextra: String?,
)

/**
 * When layout is null, every resolver receives null. Each nested config is then still built, with
 * all of its attributes null, rather than being left out.
 */
private fun resolveLayoutConfig(layout: Lc?): AdLayoutConfig = AdLayoutConfig(
    backgroundColor = resolveColor(layout?.scbc),
    forceSkip = resolveEnabled(layout?.fs),
    closeButton = CloseButtonConfig(
        position = resolvePosition(layout?.cbp),
        size = resolveSize(layout?.cbs),
        color = resolveColor(layout?.cbc),
        type = resolveCloseType(layout?.cbt),
        delay = resolveDelay(layout?.cbde),
        clickableRatio = resolveRatio(layout?.cbcr),
    ),
    skipButton = SkipButtonConfig(
        position = resolvePosition(layout?.sbp),
        size = resolveSize(layout?.sbs),
        color = resolveColor(layout?.sbc),
        type = resolveSkipType(layout?.sbt),
        delay = resolveDelay(layout?.sbde),
        clickableRatio = resolveRatio(layout?.sbcr),
        enabled = resolveEnabled(layout?.sbe),
    ),
    muteButton = AdButtonConfig(
        position = resolvePosition(layout?.mbp),
        size = resolveSize(layout?.mbs),
        color = resolveColor(layout?.mbc),
    ),
    informationButton = AdButtonConfig(
        position = resolvePosition(layout?.ibp),
        size = resolveSize(layout?.ibs),
        color = resolveColor(layout?.ibc),
    ),
    learnMoreButton = LearnMoreButtonConfig(
        position = resolvePosition(layout?.lmbp),
        size = resolveSize(layout?.lmbs),
        color = resolveColor(layout?.lmbc),
        textColor = resolveColor(layout?.lmbtc),
        enabled = resolveEnabled(layout?.lmbe),
    ),
    progressbar = ProgressbarConfig(
        color = resolveColor(layout?.pbc),
        enabled = resolveEnabled(layout?.pbe),
    ),
)

private fun resolveCreativeType(adm: String, crtype: String?): CreativeType =
    CreativeTypeResolver.resolve(adm, crtype)

// Finds the enum constant whose key matches; null for a null key, no match or any failure.
private inline fun <reified T : Enum<T>> resolveKey(key: String?, keyOf: (T) -> String?): T? {
    // Because resolveKey is inline, the return inside this lambda exits resolveKey itself. A match
    // returns the constant, and a key with no matching constant returns find's null. Only a null
    // key or a thrown exception falls through to the final null.
    runCatching {
        if (key != null) return enumValues<T>().find { keyOf(it) == key }
    }
    return null
}

/**
 * Resolves a color value from a hex string.
 *
 * @param hexColor The hex color string (e.g., "#RRGGBB" or "#AARRGGBB").
 * @return Int representation of the color, or null if the input is null or cannot be parsed.
 */
private fun resolveColor(hexColor: String?): Int? = runCatching {
    // This return exits resolveColor directly, giving the parsed color, or null when hexColor is
    // null. getOrNull only matters when parseColor throws, for example on "#12", whose length fits
    // neither hex form.
    return hexColor?.let { Color.parseColor(it) }
}.getOrNull()

private fun resolveSize(key: String?): AdButtonSize? = resolveKey<AdButtonSize>(key) { it.key }

/**
 * Resolves an [AdButtonPosition] from a string key.
 *
 * @param key The string representation of the position.
 * @return The corresponding [AdButtonPosition], or null if not found.
 */
private fun resolvePosition(key: String?): AdButtonPosition? = resolveKey<AdButtonPosition>(key) { it.key }

private fun resolveDelay(key: String?): AdButtonDelaySeconds? = resolveKey<AdButtonDelaySeconds>(key) { it.key }

private fun resolveSkipType(key: String?): SkipButtonType? = resolveKey<SkipButtonType>(key) { it.key }

private fun resolveCloseType(key: String?): CloseButtonType? = resolveKey<CloseButtonType>(key) { it.key }

private fun resolveRatio(key: String?): AdButtonClickRatio? = resolveKey<AdButtonClickRatio>(key) { it.key }

/**
 * Only the exact strings "1" and "0" map to a value. Anything else, such as "true", " 1" or null,
 * gives null.
 */
private fun resolveEnabled(intValue: String?): Boolean? = when(intValue) {
    "1" -> true
    "0" -> false
    else -> null
}

internal fun BidResponse.toAdData() = AdData(
    adm = adm,
    creativeType = resolveCreativeType(adm, crtype),
    layoutConfig = resolveLayoutConfig(layout = lc),
    bidId = bi,
    bidToken = bt,
    bpeExtra = bpeextra,
)
