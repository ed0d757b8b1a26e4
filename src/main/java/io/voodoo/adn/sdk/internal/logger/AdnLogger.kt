package io.voodoo.adn.sdk.internal.logger

import android.util.Log

/**
 * The SDK's log. Errors are always written; debug lines only when verbose.
 */
internal object AdnLogger {
    private const val PREFIX = "Adn-"

    @Volatile
    private var verbose = false

    fun setVerbose(isVerbose: Boolean) {
        verbose = isVerbose
    }

    fun isVerbose(): Boolean = verbose

    fun d(tag: String, msg: String) {
        if (verbose) Log.d(PREFIX + tag, msg)
    }

    fun e(tag: String, t: Throwable) {
        Log.e(PREFIX + tag, t.message, t)
    }
}
