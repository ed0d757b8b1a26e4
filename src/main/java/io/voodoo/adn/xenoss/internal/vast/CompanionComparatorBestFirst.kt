package io.voodoo.adn.xenoss.internal.vast

import io.voodoo.adn.xenoss.internal.vast.model.Companion

/**
 * Sorts companions from best to worst by the scores of [compareCompanions].
 */
internal class CompanionComparatorBestFirst(
    private val targetWidthPx: Int?,
    private val targetHeightPx: Int?,
) : Comparator<Companion> {
    override fun compare(c1: Companion, c2: Companion): Int = compareCompanions(c1, c2, targetWidthPx, targetHeightPx).run { second.compareTo(first) }
}
