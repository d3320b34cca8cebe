/*
 * Runs one inactivity timer on the main looper. In kiosk mode each resumed or touched screen
 * reposts it, and pausing or destroying the tracked screen cancels it. When it fires on a live
 * screen, a LogoutEvent goes to the event bus. The screen is held weakly, so the process-wide
 * instance does not keep it alive.
 */
package via.rider.util

import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import via.rider.eventbus.EventBusImpl
import via.rider.eventbus.EventBusProvider
import via.rider.eventbus.event.LogoutEvent
import via.rider.managers.KioskModeManager

/**
 * The rider's session on a kiosk: when nobody touches the screen in front for
 * [INACTIVITY_TIMEOUT_MILLIS], a [LogoutEvent] asks the main screen to log the rider out, so the
 * next person does not find the account open. Does nothing outside kiosk mode.
 */
class KioskModeUserManager internal constructor(
    private val eventBus: EventBusProvider = EventBusImpl(),
    private val handler: Handler = Handler(Looper.getMainLooper())
) {

    private var resumedActivity: WeakReference<Activity>? = null

    private val inactivityTimeout = Runnable { onInactivityTimeout() }

    fun onActivityResumed(activity: Activity) {
        if (!KioskModeManager.isKioskMode()) return
        resumedActivity = WeakReference(activity)
        restartTimer()
    }

    fun onActivityPaused(activity: Activity) {
        // Only the tracked screen cancels the timer, so a screen paused after the next one resumed
        // leaves the new timer running.
        if (resumedActivity?.get() === activity) {
            handler.removeCallbacks(inactivityTimeout)
        }
    }

    fun onActivityDestroyed(activity: Activity) {
        if (resumedActivity?.get() === activity) {
            handler.removeCallbacks(inactivityTimeout)
            resumedActivity = null
        }
    }

    fun onUserInteraction() {
        if (KioskModeManager.isKioskMode() && resumedActivity?.get() != null) {
            restartTimer()
        }
    }

    /** The rider logged out: the session, and its timer, end until a screen is resumed again. */
    fun logout() {
        handler.removeCallbacks(inactivityTimeout)
        resumedActivity = null
    }

    private fun restartTimer() {
        // Removing first keeps at most one timeout pending, and each touch pushes it a full period
        // later.
        handler.removeCallbacks(inactivityTimeout)
        handler.postDelayed(inactivityTimeout, INACTIVITY_TIMEOUT_MILLIS)
    }

    private fun onInactivityTimeout() {
        val activity = resumedActivity?.get()
        // A screen already collected or finishing gets no LogoutEvent, and the timer is not
        // reposted, so nothing fires until the next resume or touch.
        if (activity == null || activity.isFinishing) return
        eventBus.postData(LogoutEvent())
    }

    companion object {
        /**
         * Two minutes: 2 × 60 × 1000 = 120000 ms.
         */
        const val INACTIVITY_TIMEOUT_MILLIS = 2 * 60 * 1000L

        private val sharedInstance by lazy { KioskModeUserManager() }

        @JvmStatic
        fun getInstance(): KioskModeUserManager = sharedInstance
    }
}
