/*
 * A loading state that processes the proposal response; its spinner flag follows the payload.
 */
package via.rider.statemachine.states.proposal

import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.statemachine.payload.ProposalStatePayload

/** Proposal flow state: Processing proposal response. */
open class ProcessingProposalResponseState : ProposalState<ProposalStatePayload>(), OptionalSpinnerStateInterface {
    /**
     * True only for PROPOSAL_SPINNER. A null payload or a null mode gives false, because the
     * constant is compared against them.
     */
    override val isSpinnerMode: Boolean
        get() = BookingFlowStepsLoaderMode.PROPOSAL_SPINNER == payload?.bookingFlowStepsLoaderMode
}
