package io.voodoo.adn.xenoss.internal.utils

/**
 * This class is used to represent the result of a function that can either return a value or an error.
 */
internal sealed class Result<R, E> {

    /**
     * This class is used to represent a successful result.
     */
    internal data class Success<R, E>(val value: R) : Result<R, E>()

    /**
     * This class is used to represent a failed result.
     */
    internal data class Failure<R, E>(val value: E? = null) : Result<R, E>()

}
