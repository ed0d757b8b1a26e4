package io.voodoo.adn.sdk.internal.logger

import io.ktor.client.plugins.logging.Logger

/**
 * Writes the HTTP clients' logs through [AdnLogger], so they show only when verbose.
 */
internal class HttpLogger : Logger {
    override fun log(message: String) {
        AdnLogger.d(TAG, message)
    }

    private companion object {
        const val TAG = "Http"
    }
}
