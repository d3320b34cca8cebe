/*
 * A proposal request step that is generic over its payload, so a subtype of ProposalStatePayload
 * can be carried. Through isSpinnerMode it tells whether the request shows the proposal spinner.
 */
package via.rider.statemachine.states.proposal.preschedule

import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Requesting proposal. */
open class RequestingProposalState<P : ProposalStatePayload> : ProposalState<P>(), OptionalSpinnerStateInterface {
    /**
     * False for a null payload and for every loader mode other than PROPOSAL_SPINNER.
     */
    override val isSpinnerMode: Boolean
        get() = BookingFlowStepsLoaderMode.PROPOSAL_SPINNER == payload?.bookingFlowStepsLoaderMode
}
