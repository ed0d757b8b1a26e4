/*
 * Builds each SDK service lazily, on first access, and then reuses it. Dependencies are resolved
 * through other lazy properties, so the order of construction follows the order of access, not the
 * order of declaration. For example, the first read of trackerRepository builds remoteApiService,
 * which builds httpClient. Kotlin's default lazy is synchronized, so each value is created once
 * even when accessed from several threads.
 */
package io.voodoo.adn.sdk.internal.service.injector

import android.content.Context
import io.ktor.client.HttpClient
import io.voodoo.adn.sdk.internal.data.api.LocalDataServiceImpl
import io.voodoo.adn.sdk.internal.data.api.RemoteApiServiceImpl
import io.voodoo.adn.sdk.internal.data.repository.AdRepositoryImpl
import io.voodoo.adn.sdk.internal.data.repository.BidTokenRepositoryImpl
import io.voodoo.adn.sdk.internal.data.repository.TrackerRepositoryImpl
import io.voodoo.adn.sdk.internal.domain.service.NetworkStateServiceImpl
import io.voodoo.adn.sdk.internal.logger.HttpLogger
import io.voodoo.adn.sdk.internal.service.analytics.AnalyticsTracker
import io.voodoo.adn.sdk.internal.service.analytics.SdkAnalyticsImpl
import kotlinx.serialization.json.Json
import kotlin.properties.Delegates

internal class DefaultInjector : Injector {

  /**
   * Backed by Delegates.notNull, so reading it before it is assigned throws IllegalStateException.
   */
  override var appContext: Context by Delegates.notNull()

  override val localDataService: LocalDataServiceImpl by lazy { createLocalDataService() }
  override val networkStateService: NetworkStateServiceImpl by lazy { createNetworkStateService() }
  /**
   * The inferred type is BidTokenRepositoryImpl, which narrows the interface's BidTokenRepository
   * so that bidTokenRepositoryInstance can return the concrete class.
   */
  override val bidTokenRepository by lazy { BidTokenRepositoryImpl(localDataService, networkStateService) }
  override val adRepository: AdRepositoryImpl by lazy { AdRepositoryImpl(parser = jsonParser) }
  override val trackerRepository: TrackerRepositoryImpl by lazy { TrackerRepositoryImpl(remoteApiService, localDataService) }
  /**
   * Not part of Injector; it is reached only through sdkAnalytics.
   */
  private val tracker: AnalyticsTracker by lazy { AnalyticsTracker(trackerRepository, networkStateService) }
  override val sdkAnalytics: SdkAnalyticsImpl by lazy { SdkAnalyticsImpl(tracker) }
  /**
   * Declared after trackerRepository, which uses it; this works because it is built only when
   * first read.
   */
  override val remoteApiService: RemoteApiServiceImpl by lazy { RemoteApiServiceImpl(httpClient) }
  override val jsonParser: Json by lazy { createJsonParser() }
  override val httpClient: HttpClient by lazy { createHttpClient() }
  override val httpLogger: HttpLogger by lazy { createHttpLogger() }
}
