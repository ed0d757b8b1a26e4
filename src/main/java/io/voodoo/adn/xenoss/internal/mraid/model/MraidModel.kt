package io.voodoo.adn.xenoss.internal.mraid.model

/**
 * MRAID states, placement types and orientations; [value] is the name the creative's script uses.
 */
internal enum class MraidViewState(val value: String) {
    Loading("loading"),
    Default("default"),
    Resized("resized"),
    Expanded("expanded"),
    Hidden("hidden"),
}

internal enum class MraidPlacementType(val value: String) {
    Interstitial("interstitial"),
    Inline("inline"),
}

internal enum class MraidOrientation(val value: String) {
    Portrait("portrait"),
    Landscape("landscape"),
    None("none");

    companion object {
        fun from(value: String?): MraidOrientation? = entries.find { it.value == value }
    }
}

/**
 * Sizes and positions in dp, as MRAID reports them.
 */
internal data class MraidScreenMetrics(
    val screenWidth: Int,
    val screenHeight: Int,
    val maxWidth: Int,
    val maxHeight: Int,
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
)

internal data class MraidScreenMetricsEvent(val value: MraidScreenMetrics)
