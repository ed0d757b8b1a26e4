/*
 * Receives the outcome of an ad request: either the parsed AdData or an internal AdError.
 */
package io.voodoo.adn.sdk.internal.service.interfaces

import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.internal.domain.model.AdError

internal interface RequestAdCallback {
  fun onRequestAdSuccess(adData: AdData)
  fun onRequestAdFailed(error: AdError)
}
