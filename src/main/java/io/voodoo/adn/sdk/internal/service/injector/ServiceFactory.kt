/*
 * Factory functions the Injector uses to build its services: local data, network state, the HTTP
 * logger, the JSON parser, and the Ktor client that uses the last two.
 */
package io.voodoo.adn.sdk.internal.service.injector

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.serialization.kotlinx.json.json
import io.voodoo.adn.sdk.internal.data.api.LocalDataServiceImpl
import io.voodoo.adn.sdk.internal.domain.service.NetworkStateServiceImpl
import io.voodoo.adn.sdk.internal.logger.HttpLogger
import kotlinx.serialization.json.Json

internal fun createLocalDataService() = LocalDataServiceImpl()

internal fun Injector.createNetworkStateService() = NetworkStateServiceImpl(appContext)

internal fun createHttpLogger() = HttpLogger()

/**
 * Unknown keys are skipped and a missing nullable field reads as null; defaults are written, so
 * every body carries its platform.
 */
internal fun createJsonParser() = Json {
  ignoreUnknownKeys = true
  explicitNulls = false
  encodeDefaults = true
}

/**
 * Reads jsonParser and httpLogger from the Injector, so both must be available when the client is
 * built.
 */
internal fun Injector.createHttpClient() = HttpClient(OkHttp) {
  // No default timeout is set here, so timeouts come only from per-request requestTimeoutMillis
  // calls.
  install(HttpTimeout)
  install(ContentNegotiation) { json(jsonParser) }
  install(Logging) {
    logger = httpLogger
    // INFO logs request lines and response statuses, not bodies. The lines go through HttpLogger,
    // so they appear only in verbose mode.
    level = LogLevel.INFO
  }
}
