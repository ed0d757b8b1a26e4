/*
 * The three creative kinds; FullscreenAdImpl builds a different ad for each.
 */
package io.voodoo.adn.xenoss

enum class CreativeType {
    VAST,
    MRAID,
    STATIC,
}
