/*
 * Consent flags: device info is blocked only under ads enforcement without consent, and user info
 * needs consent and no COPPA.
 */
package io.voodoo.adn.sdk.internal.domain.model

class PrivacyInfo {
    var hasCoppa: Boolean = false
    var isAdsEnforcement: Boolean = false
    var hasUserConsent: Boolean = true

    fun canSendDeviceInfo(): Boolean = !isAdsEnforcement || hasUserConsent

    fun canSendUserInfo(): Boolean = !hasCoppa && hasUserConsent
}
