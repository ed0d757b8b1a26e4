package io.voodoo.adn.xenoss

/**
 * Takes the bid's creative type when it names one; otherwise reads the markup: a VAST document,
 * HTML that loads mraid.js, or any other HTML.
 */
object CreativeTypeResolver {
    fun resolve(adm: String, crtype: String?): CreativeType =
        CreativeType.entries.find { it.name.equals(crtype, ignoreCase = true) }
            ?: when {
                adm.contains("<VAST", ignoreCase = true) -> CreativeType.VAST
                adm.contains("mraid.js", ignoreCase = true) -> CreativeType.MRAID
                else -> CreativeType.STATIC
            }
}
