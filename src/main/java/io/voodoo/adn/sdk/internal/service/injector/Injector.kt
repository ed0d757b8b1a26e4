package io.voodoo.adn.sdk.internal.service.injector

import io.voodoo.adn.sdk.internal.data.api.LocalDataServiceImpl
import io.voodoo.adn.sdk.internal.data.repository.AdRepositoryImpl
import io.voodoo.adn.sdk.internal.data.repository.BidTokenRepositoryImpl
import io.voodoo.adn.sdk.internal.logger.HttpLogger
import io.voodoo.adn.sdk.internal.service.analytics.SdkAnalyticsImpl

/**
 * The single injector, created on first access. All accessors below share this one instance.
 */
private val Instance by lazy { DefaultInjector() }

internal fun injectorInstance(): Injector = Instance

/**
 * Each accessor returns the same lazily built service from the shared injector.
 */
internal fun localDataInstance(): LocalDataServiceImpl = Instance.localDataService

internal fun bidTokenRepositoryInstance(): BidTokenRepositoryImpl = Instance.bidTokenRepository

internal fun adRepositoryInstance(): AdRepositoryImpl = Instance.adRepository

internal fun analyticsInstance(): SdkAnalyticsImpl = Instance.sdkAnalytics

internal fun httpLoggerInstance(): HttpLogger = Instance.httpLogger
