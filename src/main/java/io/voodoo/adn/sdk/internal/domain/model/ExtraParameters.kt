package io.voodoo.adn.sdk.internal.domain.model

/**
 * Extra parameters set by the mediation, kept as the JSON string it gave.
 */
class ExtraParameters {
    var bidTokenJsonParams: String = ""
}
