/*
 * Turns a bid payload string into ad data. The request is routed to a parser that decodes the JSON
 * into a BidResponse and maps it with toAdData. Success, a missing payload and any decoding or
 * mapping error are all returned as a CallResult rather than thrown.
 */
package io.voodoo.adn.sdk.internal.data.repository

import io.voodoo.adn.sdk.internal.data.model.BidResponse
import io.voodoo.adn.sdk.internal.data.model.toAdData
import io.voodoo.adn.sdk.internal.data.utils.CallResult
import io.voodoo.adn.sdk.internal.domain.model.AdData
import io.voodoo.adn.sdk.internal.domain.repository.AdRepository
import io.voodoo.adn.sdk.internal.logger.AdnLogger
import io.voodoo.adn.sdk.open.AdnAdRequest
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Ad repository implementation responsible of turning bid payloads into ads
 * by parsing the response.
 *
 * @property parser [Json] the json parser.
 * @constructor
 */
internal class AdRepositoryImpl(
    private val parser: Json
) : AdRepository {

    /**
     * A null payload gives an error result with the message "Empty Bid Response". Any exception
     * from decoding or from toAdData is logged and wrapped in an error result, so callers only
     * need to check the CallResult.
     */
    private fun parseBidPayload(responseString: String?): CallResult<AdData> = try {
        responseString?.let {
            val bidResponse: BidResponse = parser.decodeFromString(it)
            bidResponse.toAdData()
                .let { data -> CallResult.success(data) }
        } ?: CallResult.error(Exception("Empty Bid Response"))
    } catch (e: Exception) {
        AdnLogger.e(TAG, e)
        CallResult.error(e)
    }

    /**
     * The when has only the BidRequest branch, so each request is answered by parsing its
     * bidPayload.
     */
    override fun requestAd(request: AdnAdRequest): CallResult<AdData> = when (request) {
        is AdnAdRequest.BidRequest -> parseBidPayload(request.bidPayload)
    }

    companion object {
        const val TAG = "AdRepository"
    }

}
