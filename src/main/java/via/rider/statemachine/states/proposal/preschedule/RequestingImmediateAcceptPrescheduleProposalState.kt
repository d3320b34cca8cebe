/*
 * The immediate-accept version of the preschedule accept step. Like the plain accept step, it
 * reads its spinner mode from the preschedule payload it carries.
 */
package via.rider.statemachine.states.proposal.preschedule

import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface

/** Proposal flow state: Requesting immediate accept preschedule proposal. */
open class RequestingImmediateAcceptPrescheduleProposalState : PrescheduleState<PrescheduleStatePayload>(), OptionalSpinnerStateInterface {
    /**
     * Compared with the payload's loader mode each time it is read, so a new payload changes the
     * answer. A null payload gives false.
     */
    override val isSpinnerMode: Boolean
        get() = BookingFlowStepsLoaderMode.PROPOSAL_SPINNER == payload?.bookingFlowStepsLoaderMode
}
