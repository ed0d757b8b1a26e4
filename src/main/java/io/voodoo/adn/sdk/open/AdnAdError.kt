package io.voodoo.adn.sdk.open

/**
 * Errors reported to the host app. The name is what the callbacks and tokens carry.
 */
enum class AdnAdError {
    SDK_INIT_FAILURE,
    BID_TOKEN_ERROR,
    INVALID_REQUEST,
    PARSE_RESPONSE_ERROR,
    AD_LOAD_ERROR,
    AD_SHOW_ERROR,
}
