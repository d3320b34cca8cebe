/*
 * Polls every 10 seconds. launchPeriodicAsync loops on the Default dispatcher, and each tick posts
 * the callback to Main. cancel stops the loop and sets a flag checked on Main, so a tick already
 * posted does not run the callback.
 */
package via.rider.activities.multileg

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class MultiLegPollingTimer {
    private var timerJob: Deferred<Unit>? = null
    private var cancelled = false

    fun cancel() {
        cancelled = true
        timerJob?.cancel()
    }

    fun startTimer(onTimerRunCallback: () -> Unit) {
        cancelled = false
        timerJob = CoroutineScope(Dispatchers.Default).launchPeriodicAsync(10000L) {
            CoroutineScope(Dispatchers.Main).launch {
                if (cancelled) return@launch

                onTimerRunCallback()
            }
        }
    }
}

fun CoroutineScope.launchPeriodicAsync(
    repeatMillis: Long,
    action: () -> Unit
) = async {
    // The action runs immediately, then once after each delay. The loop ends once the deferred is
    // cancelled, at the next delay or isActive check.
    while (isActive) {
        action()
        delay(repeatMillis)
    }
}
