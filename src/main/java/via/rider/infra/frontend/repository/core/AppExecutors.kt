/*
 * Shared executors for loading resources: diskIO runs storage work off the main thread, and
 * mainThread posts results back to the UI thread.
 */
package via.rider.infra.frontend.repository.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** The executors of the resources: one background thread for storage, and the main thread. */
object AppExecutors {

    /**
     * It has one thread, so storage tasks run one at a time in the order they were submitted.
     */
    @JvmStatic
    val diskIO: Executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "disk-io").apply { isDaemon = true }
    }

    @JvmStatic
    val mainThread: Executor = object : Executor {
        private val handler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            // The command is posted even when already on the main thread, so it runs later and not
            // inline.
            handler.post(command)
        }
    }
}
