package via.rider.analytics

import android.content.Context
import via.statemachine.analytics.AbstractAnalyticsLog

/**
 * Drops back-to-back repeats of the same event key across the whole process.
 */
object EventDeduplicator {
        private var lastEventKey: String? = null

        // Tracks the log only when its key differs from the last tracked key
        fun trackIfChanged(
                context: Context,
                analyticsLog: AbstractAnalyticsLog,
                eventKey: String?
        ) {
            // A null key counts as a key, so the first null after startup is also skipped; the key
            // is stored before tracking.
            if (lastEventKey != eventKey) {
                lastEventKey = eventKey
                EventTracker
                    .getInstance(context)
                    .trackAnalyticsLog(analyticsLog)
            }
        }
    }
