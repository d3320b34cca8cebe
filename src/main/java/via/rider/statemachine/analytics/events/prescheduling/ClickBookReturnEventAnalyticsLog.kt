/*
 * Logs a tap on the book-return button after a prescheduled ride confirmation, filed under
 * mParticle's Other type with a fixed source value. The series id and the first ride's id are
 * added from the payload when present.
 */
package via.rider.statemachine.analytics.events.prescheduling

import com.mparticle.MParticle
import via.rider.frontend.response.PrescheduledRecurringRideResponse
import via.rider.statemachine.events.proposal.preschedule.ClickBookReturnEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [ClickBookReturnEvent::class])
class ClickBookReturnEventAnalyticsLog : EventAnalyticsLog<ClickBookReturnEvent>() {

    override fun addAnalyticsParams(previousState: State<*>, event: ClickBookReturnEvent) {
        parameters["source"] = "prescheduled_ride_confirmation"
        event.payload.prescheduledRecurringSeries?.id?.let { id -> parameters["prescheduled_recurring_series_id"] = id.toLong().toString() }

        (event.payload as PrescheduledRecurringRideResponse).prescheduledRecurringSeriesRides?.takeIf { it.isNotEmpty() }?.get(0)?.id?.let {
            // Only the first ride of the series supplies preschedule_request_id, and a null or
            // empty ride list writes no key.
            id -> parameters["preschedule_request_id"] = id.toLong().toString()
        }
    }

    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(previousState: State<*>, event: ClickBookReturnEvent) = "prescheduled_ride_book_return_click"
}
