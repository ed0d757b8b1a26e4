/*
 * Sends tracking events to the remote API. Each TrackingEvent is mapped to a TrackingEventBody
 * that adds the schema, app, SDK and mediation data. Device fields and connectivity are added only
 * when privacy allows. The whole batch is sent in one sendTrackingEvents call, and its result is
 * returned unchanged.
 */
package io.voodoo.adn.sdk.internal.data.repository

import io.voodoo.adn.sdk.internal.data.api.RemoteApiService
import io.voodoo.adn.sdk.internal.data.model.TrackingEventBody
import io.voodoo.adn.sdk.internal.data.utils.CallResult
import io.voodoo.adn.sdk.internal.domain.model.TrackingEvent
import io.voodoo.adn.sdk.internal.domain.repository.TrackerRepository
import io.voodoo.adn.sdk.internal.domain.service.LocalDataService

/**
 * [TrackerRepository] default implementation.
 *
 * @property remoteApiService [RemoteApiService].
 * @property localDataService [LocalDataService].
 * @constructor
 */
internal class TrackerRepositoryImpl(
    private val remoteApiService: RemoteApiService,
    private val localDataService: LocalDataService
) : TrackerRepository {

    override suspend fun sendEvent(events: List<TrackingEvent>): CallResult<Unit> {
        // The privacy check runs once per batch, so every body in one call is treated the same
        // way. When it fails, the OS version, model, manufacturer, locale and connectivity are all
        // null.
        val includeDeviceInfo = localDataService.privacyInfo.canSendDeviceInfo()
        val deviceInfo = if (includeDeviceInfo) localDataService.deviceInfo else null
        // The mediation and app info are read once and shared by every event body in the batch.
        val mediationInfo = localDataService.mediationInfo
        val appInfo = localDataService.appInfo

        // Each body is built from its event, then extractEventDataFromEvent is applied to it with
        // that same event. An empty list still produces one API call with no bodies.
        val eventsBody = events.map {
            TrackingEventBody(
                id = it.id,
                created_at = it.creationDate,
                name = it.name.value,
                schema_id = SCHEMA,
                bundle_id = appInfo.appBundleId,
                app_version = appInfo.appVersion,
                sdk_version = "2.5.15",
                mediation = mediationInfo.mediationType.value,
                os_version = deviceInfo?.osVersion,
                device_model = deviceInfo?.model,
                device_manufacturer = deviceInfo?.manufacturer,
                connectivity = if (includeDeviceInfo) it.connectivity else null,
                locale = deviceInfo?.locale()
            ).apply { extractEventDataFromEvent(it) }
        }

        // The CallResult from the API service is returned as is.
        return remoteApiService.sendTrackingEvents(eventsBody)
    }

    companion object {
        /**
         * This schema id is stamped on every event body sent.
         */
        private const val SCHEMA = "v0.1"
    }
}
