package io.voodoo.adn.sdk.open

/**
 * Closed hierarchy describing every shape under which an ad can be requested.
 *
 * Today the only variant exposed is [BidRequest].
 */
sealed class AdnAdRequest {

    /** Bid request carrying a bid payload for a placement. */
    data class BidRequest(
        override val placementId: String?,
        val bidPayload: String?,
    ) : AdnAdRequest() {

        /** A bid request is valid only when it carries a non-empty payload. */
        override fun isValid(): Boolean = !bidPayload.isNullOrEmpty()
    }

    /**
     * Whether this request carries enough information to be processed.
     */
    abstract fun isValid(): Boolean

    /**
     * Nullable, and BidRequest.isValid ignores it, so a request with no placement can still be
     * valid.
     */
    abstract val placementId: String?

    companion object {
        // Lets Java call AdnAdRequest.bidRequest(...) directly instead of going through Companion.
        @JvmStatic
        fun bidRequest(placementId: String?, bidPayload: String?) =
            BidRequest(placementId, bidPayload)
    }
}
