/*
 * Logs a tap on edit schedule, using the shared timeslots repository singleton to report which
 * booking options were on offer.
 */
package via.rider.statemachine.analytics.events.prescheduling

import com.mparticle.MParticle
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.statemachine.events.proposal.preschedule.ClickEditScheduleEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [ClickEditScheduleEvent::class])
class ClickEditScheduleEventAnalyticsLog : EventAnalyticsLog<ClickEditScheduleEvent>() {

    override fun addAnalyticsParams(previousState: State<*>, event: ClickEditScheduleEvent) {
        // combined when the repository reports a today-now booking type, otherwise prebook.
        addParameter("prebook_options", if (PreschedulingTimeslotsRepository.getInstance().containsTodayNowBookingType()) "combined" else "prebook")
    }

    override fun getType(): String = MParticle.EventType.Other.toString()

    override fun getName(previousState: State<*>, event: ClickEditScheduleEvent) = "schedule_ride_click"
}
