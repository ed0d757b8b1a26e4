/*
 * Holds the creative cache and the VAST tracker that all ads share. init must run before either is
 * read: both are lateinit, and reading one earlier throws UninitializedPropertyAccessException.
 * init stores the application context, builds one HTTP client, and hands that client to both the
 * repository and the tracker.
 */
package io.voodoo.adn.xenoss

import android.content.Context
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.voodoo.adn.xenoss.internal.utils.AdCreativeRepository
import io.voodoo.adn.xenoss.internal.utils.AdCreativeRepositoryImpl
import io.voodoo.adn.xenoss.internal.utils.ApplicationContext
import io.voodoo.adn.xenoss.internal.utils.ConnectionStatusServiceImpl
import io.voodoo.adn.xenoss.internal.vast.VastTracker
import io.voodoo.adn.xenoss.internal.vast.VastTrackerImpl

/**
 * Sets up what the ads share: the application context, one HTTP client for creatives and tracking,
 * the creative cache and the VAST tracker.
 */
object CoreSdk {
    internal lateinit var creativeRepository: AdCreativeRepository
        private set
    internal lateinit var vastTracker: VastTracker
        private set

    /**
     * Each call rebuilds the client, the repository and the tracker, replacing whatever an earlier
     * call set.
     */
    fun init(context: Context, userAgent: String, logger: Logger) {
        ApplicationContext.update(context)
        // Read back after update rather than taken from the argument, so every part gets the
        // stored application context.
        val appContext = ApplicationContext.value

        // One client serves both creative downloads and VAST tracking, and sends the host's user
        // agent with each request.
        val httpClient = HttpClient(OkHttp) {
            install(UserAgent) { agent = userAgent }
            // The default timeout comes from the creative repository's TIMEOUT, so it applies to
            // tracking calls as well.
            install(HttpTimeout) { requestTimeoutMillis = AdCreativeRepositoryImpl.TIMEOUT.inWholeMilliseconds }
            install(Logging) {
                this.logger = logger
                level = LogLevel.INFO
            }
        }
        creativeRepository = AdCreativeRepositoryImpl(appContext, httpClient)
        vastTracker = VastTrackerImpl(httpClient, ConnectionStatusServiceImpl(appContext))

        creativeRepository.tryCleanup()
    }
}
