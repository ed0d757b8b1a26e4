package io.voodoo.adn.xenoss.internal.mraid.utils

internal interface MraidJsCommandListener {
    /**
     * @return true when the url was an MRAID command and was handled.
     */
    fun handleMraidUrlLoading(url: String): Boolean
}
