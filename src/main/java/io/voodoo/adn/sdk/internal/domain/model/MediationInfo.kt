/*
 * Holds the mediation platform the SDK runs under. It reads CUSTOM until setMediationType is
 * called.
 */
package io.voodoo.adn.sdk.internal.domain.model

import io.voodoo.adn.sdk.open.AdnMediationType

class MediationInfo {
    private var type: AdnMediationType = AdnMediationType.CUSTOM

    val mediationType: AdnMediationType
        get() = type

    fun setMediationType(mediationType: AdnMediationType) {
        type = mediationType
    }
}
