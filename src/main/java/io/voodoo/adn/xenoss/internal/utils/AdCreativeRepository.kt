package io.voodoo.adn.xenoss.internal.utils

import io.voodoo.adn.xenoss.CoreSdk
import io.voodoo.adn.xenoss.internal.vast.model.VastError
import java.io.File
import java.security.MessageDigest

internal enum class CreativeContentType {
    HTML,
    Image,
    Video,
    XML,
}

/**
 * Fetches creatives: text content as it is, files through a disk cache.
 */
internal interface AdCreativeRepository {
    suspend fun getCreativeContent(creativeUrl: String, contentType: CreativeContentType): Result<String, VastError>
    suspend fun getCreativeFile(creativeUrl: String, contentType: CreativeContentType): Result<File, VastError>
    fun tryCleanup()
}

/**
 * The repository that [CoreSdk.init] created.
 */
internal fun adCreativeRepository(): AdCreativeRepository = CoreSdk.creativeRepository

internal fun String.toMD5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }
