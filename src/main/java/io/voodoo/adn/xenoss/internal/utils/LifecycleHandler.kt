/*
 * Forwards lifecycle events to the onResume and onPause callbacks, choosing the event pair by API
 * level: above API 23 (M) start and stop drive them, otherwise resume and pause. The observer is
 * registered at construction and removed by destroy.
 */
package io.voodoo.adn.xenoss.internal.utils

import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.voodoo.adn.xenoss.Destroyable

internal class LifecycleHandler(
    private val lifecycle: Lifecycle,
    onResume: () -> Unit,
    onPause: () -> Unit
) : Destroyable {

    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                onResume()
            }

            Lifecycle.Event.ON_STOP -> if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                onPause()
            }

            Lifecycle.Event.ON_PAUSE -> if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                onPause()
            }

            Lifecycle.Event.ON_RESUME -> if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                onResume()
            }

            else -> {}
        }
    }

    init {
        lifecycle.addObserver(lifecycleObserver)
    }

    override fun destroy() {
        lifecycle.removeObserver(lifecycleObserver)
    }
}
