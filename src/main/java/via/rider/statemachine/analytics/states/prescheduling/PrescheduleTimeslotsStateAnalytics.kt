/*
 * Logs the prescheduler impression as an mParticle Navigation event for PrescheduleTimeslotsState,
 * adding parameters only when the state has a non-null payload.
 */
package via.rider.statemachine.analytics.states.prescheduling

import com.mparticle.MParticle
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.statemachine.payload.TimeslotsStatePayload
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState
import via.statemachine.State
import via.statemachine.analytics.StateAnalyticsLog
import via.statemachine.annotations.AutoStateAnalytics

@AutoStateAnalytics(states = PrescheduleTimeslotsState::class)
class PrescheduleTimeslotsStateAnalytics : StateAnalyticsLog<PrescheduleTimeslotsState>() {


    override fun getName(newState: PrescheduleTimeslotsState, previousState: State<*>): String {
        return NAME
    }

    override fun addAnalyticsParams(newState: PrescheduleTimeslotsState, previousState: State<*>) {
        val payload = newState.payload as TimeslotsStatePayload?
        if(payload != null) {
            // A rebook is reported as book_return, anything else as book_ride.
            addParameter("origin", if(payload.isRebook) "book_return" else "book_ride")
            // Reads the shared timeslots repository at log time: combined when
            // containsTodayNowBookingType() is true, otherwise prebook.
            addParameter("prebook_options",
                if(PreschedulingTimeslotsRepository.getInstance().containsTodayNowBookingType()) "combined"
                else "prebook")

        }
    }

    override fun getType(): String {
        return MParticle.EventType.Navigation.name
    }

    companion object {
        /**
         * The constant event name returned by getName on every call.
         */
        private const val NAME = "prescheduler_impression"
    }
}
