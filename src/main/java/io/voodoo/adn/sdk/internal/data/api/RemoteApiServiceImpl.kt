/*
 * Posts a list of tracking event bodies as JSON to an events collector and turns the outcome into
 * a CallResult. Any non-2xx status becomes an error carrying the status text. Exceptions from the
 * request are logged and returned as an error rather than thrown.
 */
package io.voodoo.adn.sdk.internal.data.api

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.voodoo.adn.sdk.internal.data.model.TrackingEventBody
import io.voodoo.adn.sdk.internal.data.utils.CallResult
import io.voodoo.adn.sdk.internal.data.utils.requestTimeoutMillis
import io.voodoo.adn.sdk.internal.logger.AdnLogger

internal class RemoteApiServiceImpl(private val httpClient: HttpClient) : RemoteApiService {

    override suspend fun sendTrackingEvents(eventsBody: List<TrackingEventBody>): CallResult<Unit> {
        return try {
            val result = httpClient.post {
                requestTimeoutMillis(TIMEOUT_MILLIS)
                // The system property is read on every call, so setting it changes the target from
                // the next send onward; without it the built-in collector URL is used.
                url(System.getProperty(EVENTS_URL_PROPERTY) ?: "https://events-collector.example/sdk")
                contentType(ContentType.Application.Json)
                setBody(eventsBody)
            }
            if (result.status.isSuccess()) CallResult.success(Unit)
            else CallResult.error(Exception("Http Error status: ${result.status}"))
        } catch (t: Exception) {
            AdnLogger.e(TAG, t)
            CallResult.error(t)
        }
    }

    companion object {
        const val TIMEOUT_MILLIS = 12_000L
        const val TAG = "RemoteApiService"
        /** A system property that points the events at another collector. */
        const val EVENTS_URL_PROPERTY = "adn.events.url"
    }

}
