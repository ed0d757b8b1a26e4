package io.voodoo.adn.sdk.internal.data.utils

/**
 * A sealed class representing the result of a call operation.
 * This class is used to handle the outcome of a call, either as a success or an error.
 * @param T The type of the data returned in case of success.
 */
internal sealed class CallResult<out T> {
    /**
     * Represents a successful call result.
     * @param data The data returned from the call (nullable).
     */
    data class Success<out T>(val data: T) : CallResult<T>()

    /**
     * Represents an error call result.
     * @param exception The exception that occurred during the call.
     */
    data class Error(val exception: Exception) : CallResult<Nothing>()

    /**
     * Both factories declare the sealed base type, so callers infer CallResult and not the Success
     * or Error subtype.
     */
    companion object {
        /**
         * Creates a successful call result with the given data.
         * @param data The data returned from the call.
         * @return A [CallResult.Success] instance containing the data.
         */
        fun <T> success(data: T): CallResult<T> {
            return Success(data)
        }

        /**
         * Creates an error call result with the given exception.
         * @param exception The exception that occurred during the call.
         * @return A [CallResult.Error] instance containing the exception.
         */
        fun error(exception: Exception): CallResult<Nothing> {
            // Typed CallResult<Nothing>, so the covariant out T lets it be returned wherever any
            // CallResult<T> is expected.
            return Error(exception)
        }
    }
}
