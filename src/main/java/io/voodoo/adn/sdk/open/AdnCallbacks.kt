package io.voodoo.adn.sdk.open

/**
 * Receives the status reached by [AdnSdk.initialize].
 */
fun interface AdnInitializationCallback {
    fun onCompletion(status: AdnInitializationStatus)
}

/**
 * Notified once the SDK is initialized.
 */
fun interface OnSdkInitializedListener {
    fun onComplete()
}

/**
 * Receives the Base64 bid token, or an error token when it could not be built.
 */
fun interface AdnBidTokenCallback {
    fun onComplete(token: String)
}
