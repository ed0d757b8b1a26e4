/*
 * Fetches an ad for a request on the IO dispatcher, then switches to the main thread to report the
 * outcome to the callback. A successful call with ad data reaches onRequestAdSuccess. A failed
 * call, or a success carrying null data, ends in onRequestAdFailed with PARSE_RESPONSE_ERROR.
 */
package io.voodoo.adn.sdk.internal.service.controller

import io.voodoo.adn.sdk.internal.data.utils.CallResult
import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.internal.domain.model.AdError
import io.voodoo.adn.sdk.internal.domain.repository.AdRepository
import io.voodoo.adn.sdk.internal.service.injector.adRepositoryInstance
import io.voodoo.adn.sdk.internal.service.interfaces.RequestAdCallback
import io.voodoo.adn.sdk.open.AdnAdRequest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Requests ads and reports the result to [RequestAdCallback] on the main thread
 *
 */
internal class RequestAdController(
  private val requestAdCallback: RequestAdCallback,
  private val adRepository: AdRepository = adRepositoryInstance()
) {

  //**************************************************************************
  // CALLBACKS
  //**************************************************************************
  private val job = Job()
  private val scope = CoroutineScope(Dispatchers.IO + job)

  /**
   * Reports a failed request to the callback
   *
   */
  internal fun onError() {
    requestAdCallback.onRequestAdFailed(AdError.PARSE_RESPONSE_ERROR)
  }

  /**
   * Reports the received ad, or an error if there is none
   *
   * @param response
   */
  internal fun onSuccess(response: AdData?) {
    when (response) {
      // A successful repository call that yields no ad is treated the same as a failure.
      null -> onError()
      else -> requestAdCallback.onRequestAdSuccess(response)
    }

  }

  fun execute(adRequest: AdnAdRequest) {
    scope.launch {
      val result = adRepository.requestAd(adRequest)
      // Both callback paths run inside this main-thread block, so callers can touch UI directly
      // from them.
      withContext(Dispatchers.Main) {
        when (result) {
          is CallResult.Success -> {
            onSuccess(result.data)
          }
          is CallResult.Error -> {
            // The failure's exception is not inspected, so every error result maps to the same
            // parse error.
            onError()
          }
        }
      }
    }
  }
}
