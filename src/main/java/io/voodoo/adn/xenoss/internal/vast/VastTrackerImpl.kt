/*
 * Sends VAST tracking pings as fire-and-forget GET requests. track returns at once, while a
 * coroutine on the IO dispatcher waits on the connection status service. It then fills macros in
 * each URL with the error code, playhead, asset URI and a cache-busting value shared by the batch.
 * The requests go out one after another, and any failure is ignored.
 */
package io.voodoo.adn.xenoss.internal.vast

import io.ktor.client.HttpClient
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.voodoo.adn.xenoss.internal.utils.ConnectionStatusService
import io.voodoo.adn.xenoss.internal.vast.model.VastError

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class VastTrackerImpl(
    private val httpClient: HttpClient,
    private val connectionStatusService: ConnectionStatusService,
) : VastTracker {

    /**
     * This scope belongs to the instance, so launched pings outlive the track call that started
     * them.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    override fun track(
        urls: List<String>,
        error: VastError?,
        contentPlayHead: Int?,
        assetUri: String?,
    ) {
        // The value is created before launching, so every URL in this call carries the same
        // cache-busting value.
        val cacheBusting = createCacheBustingString()

        scope.launch(Dispatchers.IO) {
            connectionStatusService.awaitConnection()

            // The try sits inside the loop, so one failing URL does not stop the rest from being
            // sent.
            urls.forEach { url ->
                try {
                    val trackingUrl =
                        substituteMacroses(
                            urlTemplate = url,
                            errorCode = error?.value,
                            contentPlayheadMillis = contentPlayHead,
                            assetUri = assetUri,
                            cacheBusting = cacheBusting,
                        )

                    httpClient
                        .prepareRequest {
                            url(trackingUrl)
                            method = HttpMethod.Get
                        }
                        .execute()
                } catch (e: Exception) {
                    // Tracking failures are ignored
                }
            }
        }
    }
}
