package io.voodoo.adn.sdk.internal.domain.utils

import com.google.android.gms.tasks.Task
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

/**
 * Play services may never complete a task, so the wait is bounded: past
 * [TASK_AWAIT_TIMEOUT_MILLIS] this throws a TimeoutCancellationException.
 */
internal suspend fun <T> Task<T>.await(): T = withTimeout(TASK_AWAIT_TIMEOUT_MILLIS) {
    suspendCancellableCoroutine { continuation ->
        addOnCompleteListener { task ->
            val exception = task.exception
            when {
                exception != null -> continuation.resumeWithException(exception)
                task.isCanceled -> continuation.cancel()
                else -> continuation.resume(task.result)
            }
        }
    }
}

internal const val TASK_AWAIT_TIMEOUT_MILLIS = 1_000L
