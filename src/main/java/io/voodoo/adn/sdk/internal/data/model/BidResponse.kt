package io.voodoo.adn.sdk.internal.data.model

import kotlinx.serialization.Serializable

/**
 * Only adm is non-null; every other field may decode as null.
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
