/*
 * Builds a one-entry analytics map naming the booking flow, read from the app-wide activity
 * resolver. The interface default and Java callers both reach it through the static helper.
 */
package via.rider.statemachine.analytics

import via.rider.ViaRiderApplication
import via.rider.managers.ActivityClassResolver

interface BookingFlowAnalytics {
    fun toAnalyticsParams(): Map<String, String> = BookingFlowHelper.getBookingFlowParams(this)

    /** The booking-flow parameters, for analytics that override [toAnalyticsParams] and still start from them. */
    object BookingFlowHelper {
        @JvmStatic
        fun getBookingFlowParams(analytics: BookingFlowAnalytics): Map<String, String> {
            val map = LinkedHashMap<String, String>()
            val isDoFirst = ActivityClassResolver.getInstance(ViaRiderApplication.getInstance()).isDestinationFirst()
            // Only two values are possible: do_first when the destination is picked first,
            // pu_first otherwise.
            map.put("new_booking_flow_type", if (isDoFirst) "do_first" else "pu_first")
            return map
        }
    }
}
