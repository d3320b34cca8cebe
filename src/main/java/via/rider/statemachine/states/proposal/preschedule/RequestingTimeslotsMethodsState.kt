/*
 * While time slots are requested, switches between a skeleton loader on the map marker and the
 * regular view, based on the payload's loader mode.
 */
package via.rider.statemachine.states.proposal.preschedule

import android.view.View
import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.statemachine.payload.RequestingTimeslotsMethodsStatePayload

class RequestingTimeslotsMethodsState : PrescheduleState<RequestingTimeslotsMethodsStatePayload>() {

    /**
     * The two methods are complementary. SCHEDULE_SKELETON gives a VISIBLE marker animation and a
     * GONE view, and any other mode gives the reverse.
     */
    override fun getMapMarkerProgressAnimationVisibility(): Int {
        return if (BookingFlowStepsLoaderMode.SCHEDULE_SKELETON == payload.bookingFlowStepsLoaderMode) View.VISIBLE else View.GONE
    }

    override fun getVisibility(): Int {
        return if (BookingFlowStepsLoaderMode.SCHEDULE_SKELETON == payload.bookingFlowStepsLoaderMode) View.GONE else View.VISIBLE
    }

}
