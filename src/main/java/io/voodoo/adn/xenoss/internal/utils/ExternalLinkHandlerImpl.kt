/*
 * Opens links through Custom Tabs with a browser fallback; a string that fails to parse returns
 * false without launching anything.
 */
package io.voodoo.adn.xenoss.internal.utils

import android.content.Context
import android.net.Uri

internal class ExternalLinkHandlerImpl(private val context: Context) : ExternalLinkHandler {

    override fun open(uri: Uri): Boolean = context.tryStartCustomTabs(uri)

    override fun open(url: String): Boolean = url.toUri()?.let(::open) ?: false

}
