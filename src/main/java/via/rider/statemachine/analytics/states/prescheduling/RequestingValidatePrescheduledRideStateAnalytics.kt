/*
 * Builds the set_prescheduled_ride event for RequestingValidatePrescheduledRideState from the
 * payload's ride schedule, adding nothing when the payload or schedule is null. ASAP status,
 * selected time and pickup window come from the schedule, while prebook type and options come from
 * the shared timeslots repository.
 */
package via.rider.statemachine.analytics.states.prescheduling

import com.mparticle.MParticle
import via.rider.infra.utils.ObjectUtils
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.statemachine.State
import via.statemachine.analytics.StateAnalyticsLog
import via.statemachine.annotations.AutoStateAnalytics

@AutoStateAnalytics(states = RequestingValidatePrescheduledRideState::class)
class RequestingValidatePrescheduledRideStateAnalytics : StateAnalyticsLog<RequestingValidatePrescheduledRideState>() {
    companion object {
        private const val NAME = "set_prescheduled_ride"
        private const val NOW_VALUE = "0"
    }

    override fun getName(newState: RequestingValidatePrescheduledRideState, previousState: State<*>): String {
        return NAME
    }

    override fun addAnalyticsParams(newState: RequestingValidatePrescheduledRideState, previousState: State<*>) {
        val payload = newState.payload ?: return
        val rideSchedule = payload.rideSchedule ?: return
        // A ride counts as ASAP unless it has a positive start time in seconds
        val (isAsap, selectedTime) = rideSchedule.startTime?.let {
            // Example: 90,000 ms gives 90 and is_asap No. A non-positive start gives Yes with its
            // own seconds, and a null start gives Yes with 0.
            val scheduled = it.time / 1000L
            (if (scheduled > 0L) "No" else "Yes") to scheduled.toString()
        } ?: ("Yes" to NOW_VALUE)
        // prebook_type is added only when a non-blank method was recorded.
        PreschedulingTimeslotsRepository.getInstance().selectedTimeslotMethod?.takeIf {
            it.isNotBlank()
        }?.also { addParameter("prebook_type", it) }


        addParameter("origin", "book_ride")
        addParameter("selected_time", selectedTime)
        addParameter("repeat_method", ObjectUtils.resolveOrNull { rideSchedule.recurringSeriesType?.value })

        val ridePickupWindow = rideSchedule.startTime?.let {
            // End minus start in whole minutes; for example, 1,800,000 ms apart gives 30. No end
            // time gives 0, and no start time skips the parameter.
            rideSchedule.endTime?.time?.minus(other = it.time)?.div(other = 60000)?.toString() ?: NOW_VALUE
        }
        ridePickupWindow?.apply { addParameter("selected_pickup_time_window", this) }

        addParameter("prebook_options",
                if(PreschedulingTimeslotsRepository.getInstance().containsTodayNowBookingType()) "combined"
                else "prebook")

        addParameter("is_asap", isAsap)
    }

    override fun getType(): String {
        return MParticle.EventType.Other.name
    }
}
