package io.voodoo.adn.sdk.internal.data.model

import kotlinx.serialization.Serializable

/**
 * The layout config of a bid, as the server sends it. Prefixes name the element (sc background,
 * cb close, sb skip, mb mute, ib information, lmb learn more, pb progress bar) and suffixes the
 * attribute (p position, s size, c colour, t type, de delay, cr click ratio, e enabled, tc text
 * colour); fs is force skip.
 */
@Serializable
internal data class Lc(
    val scbc: String?,
    val fs: String?,
    val cbp: String?,
    val cbs: String?,
    val cbc: String?,
    val cbt: String?,
    val cbde: String?,
    val cbcr: String?,
    val sbp: String?,
    val sbs: String?,
    val sbc: String?,
    val sbt: String?,
    val sbde: String?,
    val sbcr: String?,
    val sbe: String?,
    val mbp: String?,
    val mbs: String?,
    val mbc: String?,
    val ibp: String?,
    val ibs: String?,
    val ibc: String?,
    val lmbp: String?,
    val lmbs: String?,
    val lmbc: String?,
    val lmbtc: String?,
    val lmbe: String?,
    val pbc: String?,
    val pbe: String?,
)
