/*
 * Fetches ad creatives over HTTP, either as text or as files cached in a private app directory
 * under the name url.toMD5(). For HTML, the text gets a script tag prepended. Both public loaders
 * run on the IO dispatcher and return a Result carrying a VastError instead of throwing. An empty
 * URL, a non-2xx status and a thrown exception each map to their own error. File downloads go to a
 * TEMP-prefixed file that is then renamed to its final name. tryCleanup runs in the background on
 * its own scope and removes temp files and week-old files, and wipes the whole directory when free
 * space is low.
 */
package io.voodoo.adn.xenoss.internal.utils

import android.content.Context
import android.util.Log
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import io.ktor.util.cio.writeChannel
import io.ktor.utils.io.copyAndClose
import io.voodoo.adn.xenoss.internal.vast.model.VastError
import java.io.File
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * [AdCreativeRepository] that loads creatives by their [CreativeContentType].
 * HTML content gets the MRAID script prepended.
 */
internal class AdCreativeRepositoryImpl(
    private val appContext: Context,
    private val httpClient: HttpClient,
) : AdCreativeRepository {

    private val cleanupScope = CoroutineScope(Dispatchers.IO)
    /**
     * Holds the last launched cleanup so tryCleanup can skip starting a second one while it is
     * still running.
     */
    private var cleanupJob: Job? = null

    /**
     * Evaluated again on every access. getDir creates the directory if it is missing, and any
     * exception becomes null, which callers treat as a cache-directory error.
     */
    private val cacheDir: File?
        get() = try {
            appContext.getDir(CACHE_DIR, Context.MODE_PRIVATE)
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
            null
        }

    override suspend fun getCreativeContent(
        creativeUrl: String,
        contentType: CreativeContentType
    ): Result<String, VastError> = withContext(Dispatchers.IO + Job()) {
        getOrLoadMediaContent(creativeUrl, contentType)
    }

    override suspend fun getCreativeFile(
        creativeUrl: String,
        contentType: CreativeContentType
    ): Result<File, VastError> = withContext(Dispatchers.IO + Job()) {
        getOrLoadMediaFile(creativeUrl)
    }

    override fun tryCleanup() {
        // Starts a new pass only when none has run yet or the previous one has finished, so passes
        // never overlap.
        if (cleanupJob == null || cleanupJob?.isActive == false) {
            cleanupJob = cleanupScope.launch {
                cacheDir?.let { dir ->
                    // Delete temp and expired files
                    runCatching {
                        dir.deleteFiles { isTempAsset(it) || isExpiredAsset(it) }
                    }

                    // Clean up all assets if provided disk space is less than MIN_CACHE_SIZE_BYTES
                    runCatching {
                        val freeSpace = dir.freeSpace
                        // A freeSpace of 0 is excluded, so an unknown value does not trigger the
                        // wipe. With 5 MiB free, 1..<10485760 matches and every file is deleted.
                        if (freeSpace in 1L..<MIN_CACHE_SIZE_BYTES) dir.deleteFiles { true }
                    }
                }
            }
        }
    }

    /**
     * Downloads again on every call; nothing is read from or written to the disk cache here.
     */
    private suspend fun getOrLoadMediaContent(
        url: String,
        contentType: CreativeContentType
    ): Result<String, VastError> {
        if (url.isEmpty()) {
            return Result.Failure(VastError.VastFileEmptyUrlError)
        }

        return try {
            val response: HttpResponse = httpClient.get(url)
            if (!response.status.isSuccess()) {
                return Result.Failure(VastError.VastFileDownloadHttpError)
            }
            val content = when (contentType) {
                CreativeContentType.HTML -> response.bodyAsText().withMraidScript()
                else -> response.bodyAsText()
            }

            Result.Success(content)
        } catch (downloadException: Exception) {
            Log.e(TAG, downloadException.toString())
            return Result.Failure(VastError.VastFileDownloadException)
        }
    }

    private suspend fun getOrLoadMediaFile(url: String): Result<File, VastError> {
        if (url.isEmpty()) {
            return Result.Failure(VastError.VastFileEmptyUrlError)
        }

        val directory: File =
            cacheDir ?: return Result.Failure(VastError.VastGetCacheDirectoryError)
        val outputFile = File(directory, url.toMD5())
        // A zero-length file is not treated as a hit and is downloaded again.
        if (outputFile.exists() && outputFile.length() > 0) {
            return Result.Success(outputFile)
        }

        val tempFile = File(directory, randomTempFileName())
        return try {
            val response: HttpResponse = httpClient.get(url)
            if (!response.status.isSuccess()) {
                return Result.Failure(VastError.VastFileDownloadHttpError)
            }
            // Download to temp file
            response.bodyAsChannel().copyAndClose(tempFile.writeChannel())
            // Rename to real file
            tempFile.renameTo(outputFile)

            Result.Success(outputFile)
        } catch (downloadException: Exception) {
            Log.e(TAG, downloadException.toString())
            return Result.Failure(VastError.VastFileDownloadException)
        } finally {
            // Runs on every exit. After a successful rename the temp path is gone, and on failure
            // this removes the partial file.
            tempFile.delete()
        }
    }

    private fun File.deleteFiles(filter: (File) -> Boolean) =
        listFiles { file -> filter(file) }?.forEach { file -> file.delete() }

    private fun isExpiredAsset(file: File): Boolean {
        val fileDateCreatedInMillis = file.lastModified()
        // A lastModified of 0 means unknown, so such files are never treated as expired.
        return fileDateCreatedInMillis > 0 &&
                (System.currentTimeMillis() - fileDateCreatedInMillis > ASSET_DEFAULT_TTL)
    }

    private fun isTempAsset(file: File): Boolean {
        return file.name.startsWith(TEMP)
    }

    private fun String.withMraidScript(): String {
        // The raw string puts the script tag on its own line, followed by a newline and the
        // original content.
        return """<script src="mraid.js"></script>
$this"""
    }

    companion object {
        internal val TIMEOUT = 60.seconds
        internal val CONTENT_TIMEOUT = 60.seconds

        private const val CACHE_DIR = "adn_assets"
        /**
         * 604,800,000 ms, which is seven days and still fits in an Int.
         */
        private const val ASSET_DEFAULT_TTL = 60 * 60 * 24 * 7 * 1000
        private const val TEMP = "TEMP"
        /**
         * 10,485,760 bytes, which is 10 MiB.
         */
        private const val MIN_CACHE_SIZE_BYTES = 10 * 1024 * 1024
        private const val TAG = "VastMediaRepository"

        private fun randomTempFileName(): String {
            // Produces names such as TEMP followed by the current millis, which isTempAsset later
            // matches by prefix.
            return TEMP + System.currentTimeMillis()
        }
    }
}
