/*
 * Runs SDK startup once and publishes its progress as a StateFlow status. The status moves from
 * NOT_INITIALIZED to INITIALIZING and then to INITIALIZED_SUCCESS or INITIALIZED_FAILURE. Callers
 * can suspend on awaitInitializationComplete, poll isInitialized, or register one listener through
 * subscribeOnSdkInitialized.
 */
package io.voodoo.adn.sdk.internal.service.manager

import android.content.Context
import io.ktor.client.plugins.logging.Logger
import io.voodoo.adn.sdk.internal.data.utils.userAgentString
import io.voodoo.adn.sdk.internal.logger.AdnLogger
import io.voodoo.adn.sdk.internal.service.injector.httpLoggerInstance
import io.voodoo.adn.sdk.internal.service.injector.injectorInstance
import io.voodoo.adn.sdk.internal.service.injector.localDataInstance
import io.voodoo.adn.sdk.open.AdnInitializationCallback
import io.voodoo.adn.sdk.open.AdnInitializationStatus
import io.voodoo.adn.sdk.open.AdnMediationType
import io.voodoo.adn.sdk.open.OnSdkInitializedListener
import io.voodoo.adn.xenoss.CoreSdk
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

internal object SdkInitializer {
  private const val TAG = "SdkInitializer"
  /**
   * Set to true before the work starts and never reset, so a failed initialization is not retried
   * within the process.
   */
  private val isInitCalled = AtomicBoolean(false)

  private val initStatus = MutableStateFlow(AdnInitializationStatus.NOT_INITIALIZED)

  /**
   * Returns the status it stored so the caller can pass it straight to the callback.
   */
  private fun setAndGet(status: AdnInitializationStatus) = status.also { initStatus.value = it }

  /**
   * Returns at once if a final status is already set, because first sees the StateFlow's current
   * value before waiting for updates.
   */
  suspend fun awaitInitializationComplete(): AdnInitializationStatus {
    return initStatus.first {
      it == AdnInitializationStatus.INITIALIZED_FAILURE || it == AdnInitializationStatus.INITIALIZED_SUCCESS
    }
  }

  /**
   * Only the first call initializes the SDK; later calls report the current status.
   */
  fun initialize(context: Context, mediationType: AdnMediationType, initializationCallback: AdnInitializationCallback? = null) {
    // Only the first caller wins this swap; concurrent or later callers take the else branch.
    if (isInitCalled.compareAndSet(false, true)) {
      try {
        setAndGet(AdnInitializationStatus.INITIALIZING)
        // Runs before any service is touched below, as Injector requires.
        injectorInstance().init(context)
        localDataInstance().saveMediationType(mediationType)
        localDataInstance().init(context)

        CoreSdk.init(
          context,
          userAgentString(context),
          /* logger = */ httpLoggerInstance(),
        )
        // Set under the lock that subscribeOnSdkInitialized holds, so a listener is either stored
        // before this and notified below, or sees the success and is notified at once.
        val status = synchronized(this) { setAndGet(AdnInitializationStatus.INITIALIZED_SUCCESS) }
        // Callbacks run on the thread that called initialize, after the lock has been released.
        initializationCallback?.onCompletion(status)
        initListener?.onComplete()
      } catch (e: Exception) {
        AdnLogger.e(TAG, e)
        val status = setAndGet(AdnInitializationStatus.INITIALIZED_FAILURE)
        initializationCallback?.onCompletion(status)
      }
    } else {
      // This may be INITIALIZING if the first call is still running.
      initializationCallback?.onCompletion(initStatus.value)
    }
  }

  /**
   * Holds a single listener, so a second subscription made before success replaces the first, and
   * the first is never called.
   */
  private var initListener: OnSdkInitializedListener? = null

  /**
   * Locks the same monitor as the synchronized(this) block in initialize.
   */
  @Synchronized
  fun subscribeOnSdkInitialized(listener: OnSdkInitializedListener) {
    if (isInitialized()) {
      listener.onComplete()
      return
    }
    initListener = listener
  }

  /**
   * Returns false for INITIALIZING and INITIALIZED_FAILURE as well as for NOT_INITIALIZED.
   */
  fun isInitialized() = initStatus.value == AdnInitializationStatus.INITIALIZED_SUCCESS
}
