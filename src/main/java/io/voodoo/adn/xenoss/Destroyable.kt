package io.voodoo.adn.xenoss

/**
 * Something that holds resources until [destroy] releases them.
 */
interface Destroyable {
    fun destroy()
}
