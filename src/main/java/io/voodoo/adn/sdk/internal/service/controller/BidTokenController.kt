/*
 * Produces a bid token for a placement in the background and always answers through the callback's
 * onComplete, with either the token string or an error token built from a message. Each execute
 * call launches a coroutine on the IO dispatcher that first waits for SDK initialization. It stops
 * with an init-failure error unless the status is success, and only then asks the repository to
 * build the token. The callback is invoked from that background coroutine, not switched to the
 * main thread.
 */
package io.voodoo.adn.sdk.internal.service.controller

import io.voodoo.adn.sdk.internal.data.repository.BidTokenRepositoryImpl
import io.voodoo.adn.sdk.internal.data.repository.buildBidTokenError
import io.voodoo.adn.sdk.internal.data.utils.CallResult
import io.voodoo.adn.sdk.internal.service.injector.bidTokenRepositoryInstance
import io.voodoo.adn.sdk.internal.service.manager.SdkInitializer
import io.voodoo.adn.sdk.open.AdnAdError
import io.voodoo.adn.sdk.open.AdnAdPlacement
import io.voodoo.adn.sdk.open.AdnBidTokenCallback
import io.voodoo.adn.sdk.open.AdnInitializationStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Builds bid tokens once the SDK is initialized and reports them to [AdnBidTokenCallback]
 *
 */
internal class BidTokenController(
  private val bidTokenLoadCallback: AdnBidTokenCallback,
  private val sdkInitializer: SdkInitializer = SdkInitializer
) {

  /**
   * Created on first use, which only happens after initialization has succeeded.
   */
  private val repository: BidTokenRepositoryImpl by lazy { bidTokenRepositoryInstance() }
  private val job = Job()
  private val scope = CoroutineScope(Dispatchers.IO + job)

  //**************************************************************************
  // PRIVATE
  // *************************************************************************

  /**
   * Reports an error token to the callback
   *
   * @param error
   */
  private fun onError(error: String) {
    bidTokenLoadCallback.onComplete(buildBidTokenError(error))
  }

  /**
   * Reports the built token to the callback
   *
   * @param response
   */
  private fun onSuccess(response: String) {
    bidTokenLoadCallback.onComplete(response)
  }

  // **********************************************************************
  // PUBLIC
  // **********************************************************************

  /**
   * Builds a bid token for the given placement
   *
   * @param adPlacement
   */
  fun execute(adPlacement: AdnAdPlacement) {
    scope.launch {
      // Suspends only this coroutine, not the caller of execute, until the initializer reports a
      // final status.
      val initStatus = sdkInitializer.awaitInitializationComplete()
      if (initStatus != AdnInitializationStatus.INITIALIZED_SUCCESS) {
        onError(AdnAdError.SDK_INIT_FAILURE.toString())
        return@launch
      }
      when (val result = repository.buildBidToken(adPlacement)) {
        is CallResult.Success -> {
          onSuccess(result.data)
        }
        is CallResult.Error -> {
          // Falls back to the generic bid token error when the exception carries no message.
          onError(result.exception.message ?: AdnAdError.BID_TOKEN_ERROR.toString())
        }
      }
    }
  }
}
