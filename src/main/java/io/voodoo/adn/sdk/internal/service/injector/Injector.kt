/*
 * Defines the Injector contract and the file-level accessors around one process-wide
 * DefaultInjector. The accessors returning concrete classes rely on DefaultInjector narrowing the
 * property types, while injectorInstance exposes only the interface. Instance is private to this
 * file, so outside code reaches the services through these functions.
 */
package io.voodoo.adn.sdk.internal.service.injector

import android.content.Context
import io.ktor.client.HttpClient
import io.voodoo.adn.sdk.internal.data.api.LocalDataServiceImpl
import io.voodoo.adn.sdk.internal.data.api.RemoteApiService
import io.voodoo.adn.sdk.internal.data.repository.AdRepositoryImpl
import io.voodoo.adn.sdk.internal.data.repository.BidTokenRepositoryImpl
import io.voodoo.adn.sdk.internal.domain.repository.AdRepository
import io.voodoo.adn.sdk.internal.domain.repository.BidTokenRepository
import io.voodoo.adn.sdk.internal.domain.repository.TrackerRepository
import io.voodoo.adn.sdk.internal.domain.service.LocalDataService
import io.voodoo.adn.sdk.internal.domain.service.NetworkStateService
import io.voodoo.adn.sdk.internal.logger.HttpLogger
import io.voodoo.adn.sdk.internal.service.analytics.SdkAnalytics
import io.voodoo.adn.sdk.internal.service.analytics.SdkAnalyticsImpl
import kotlinx.serialization.json.Json

/**
 * A synchronized lazy, so concurrent first calls still create only one DefaultInjector.
 */
private val Instance by lazy { DefaultInjector() }

internal fun injectorInstance(): Injector = Instance

internal fun localDataInstance(): LocalDataServiceImpl = Instance.localDataService

internal fun bidTokenRepositoryInstance(): BidTokenRepositoryImpl = Instance.bidTokenRepository

internal fun adRepositoryInstance(): AdRepositoryImpl = Instance.adRepository

internal fun analyticsInstance(): SdkAnalyticsImpl = Instance.sdkAnalytics

internal fun httpLoggerInstance(): HttpLogger = Instance.httpLogger

/**
 * The services the SDK is built from. [init] must run first: services that need the context read
 * [appContext].
 */
internal interface Injector {
  /**
   * Declared as var so that init can assign it.
   */
  var appContext: Context
  val localDataService: LocalDataService
  val networkStateService: NetworkStateService
  val bidTokenRepository: BidTokenRepository
  val adRepository: AdRepository
  val trackerRepository: TrackerRepository
  val sdkAnalytics: SdkAnalytics
  val remoteApiService: RemoteApiService
  val jsonParser: Json
  val httpClient: HttpClient
  val httpLogger: HttpLogger

  /**
   * Storing the application context instead of the given one keeps the singleton from holding an
   * Activity. A repeated call overwrites the field, but services that were already created are not
   * rebuilt.
   */
  fun init(context: Context) {
    appContext = context.applicationContext
  }
}
