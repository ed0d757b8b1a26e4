package io.voodoo.adn.sdk.internal.domain.model

import io.voodoo.adn.xenoss.CreativeType

/**
 * Domain model representing advertisement data.
 *
 * @property adm The advertisement markup.
 * @property creativeType The type of creative.
 * @property layoutConfig Configuration for the ad layout.
 * @property bidId The identifier of this bid.
 * @property bidToken A token associated with the bid.
 * @property bpeExtra Extra data attached to the bid.
 */
data class AdData(
    val adm: String,
    val creativeType: CreativeType,
    val layoutConfig: AdLayoutConfig,
    val bidId: String?,
    val bidToken: String?,
    val bpeExtra: String?
)
