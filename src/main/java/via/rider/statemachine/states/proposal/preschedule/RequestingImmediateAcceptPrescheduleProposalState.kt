package via.rider.statemachine.states.proposal.preschedule

import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Requesting immediate accept preschedule proposal. */
open class RequestingImmediateAcceptPrescheduleProposalState : ProposalState<ProposalStatePayload>(), OptionalSpinnerStateInterface {
    override val isSpinnerMode: Boolean
        get() = BookingFlowStepsLoaderMode.PROPOSAL_SPINNER == payload?.bookingFlowStepsLoaderMode
}
