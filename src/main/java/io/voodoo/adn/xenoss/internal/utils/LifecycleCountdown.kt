/*
 * Counts a value down from initialTime in steps of timeInterval on the main dispatcher, publishing
 * each remaining value through a StateFlow. Lifecycle callbacks drive pause and resume, but resume
 * does nothing until start has run; pausing cancels the job and resuming continues from the
 * current value.
 */
package io.voodoo.adn.xenoss.internal.utils

import androidx.lifecycle.Lifecycle
import io.voodoo.adn.xenoss.Destroyable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class LifecycleCountdown(
    private val initialTime: Long,
    private val timeInterval: Long,
    lifecycle: Lifecycle
) : Destroyable {

    private val scope = CoroutineScope(Dispatchers.Main)

    private var countdownJob: Job? = null

    private val _timeLeft = MutableStateFlow(initialTime)
    val timeLeft: StateFlow<Long> = _timeLeft

    private var started = false

    private val lifecycleHandler = LifecycleHandler(lifecycle, { resume() }, { pause() })

    internal fun pause() {
        countdownJob?.cancel()
    }

    internal fun resume() {
        // Blocks resumes driven by the lifecycle before start and after destroy.
        if (!started) return

        if (countdownJob?.isActive != true) {
            countdownJob = scope.launch {
                // Resuming continues from the last published value, so a pause discards only the
                // part of the interval already waited.
                var timeLeft = timeLeft.value
                if (timeLeft <= 0) return@launch

                do {
                    delay(timeInterval)
                    timeLeft -= timeInterval
                    // Clamps at zero: with 1000 left and a 300 interval, values go 700, 400, 100,
                    // then 0.
                    _timeLeft.value = if (timeLeft > 0L) {
                        timeLeft
                    } else {
                        0L
                    }
                } while (timeLeft > 0)
            }
        }
    }

    override fun destroy() {
        scope.cancel()
        lifecycleHandler.destroy()
        started = false
    }

    fun start() {
        started = true
        _timeLeft.value = initialTime
        resume()
    }
}
