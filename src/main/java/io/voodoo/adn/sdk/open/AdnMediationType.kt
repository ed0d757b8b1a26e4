package io.voodoo.adn.sdk.open

/**
 * The mediation platform that integrates the SDK. [value] is the name sent with every event.
 */
enum class AdnMediationType(val value: String) {
    MAX("max"),
    ADMOB("admob"),
    LEVELPLAY("levelplay"),
    CUSTOM("custom"),
}
