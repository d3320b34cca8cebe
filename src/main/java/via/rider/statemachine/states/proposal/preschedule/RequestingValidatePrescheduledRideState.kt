/*
 * The preschedule step that validates the chosen prescheduled ride. It carries the validation
 * request's own payload type, counts as a preschedule step and offers the optional proposal
 * spinner.
 */
package via.rider.statemachine.states.proposal.preschedule

import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.statemachine.payload.RequestingValidatePrescheduledRideStatePayload
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface

/** Proposal flow state: Requesting validate prescheduled ride. */
open class RequestingValidatePrescheduledRideState : PrescheduleState<RequestingValidatePrescheduledRideStatePayload>(), IPrescheduleStepState<RequestingValidatePrescheduledRideStatePayload>, OptionalSpinnerStateInterface {
    /**
     * Reads bookingFlowStepsLoaderMode from the typed payload. It is true only for
     * PROPOSAL_SPINNER and false when no payload is set.
     */
    override val isSpinnerMode: Boolean
        get() = BookingFlowStepsLoaderMode.PROPOSAL_SPINNER == payload?.bookingFlowStepsLoaderMode
}
