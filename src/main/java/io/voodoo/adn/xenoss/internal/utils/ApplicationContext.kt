/*
 * Process-wide holder of the application Context; reading value before any update call throws.
 */
package io.voodoo.adn.xenoss.internal.utils

import android.content.Context

internal object ApplicationContext {

    lateinit var value: Context
        private set

    fun update(context: Context) {
        this.value = context.applicationContext
    }
}
