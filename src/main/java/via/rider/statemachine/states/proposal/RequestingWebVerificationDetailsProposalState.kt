/*
 * Generic over the payload type, so subclasses can carry a narrower ProposalStatePayload; the
 * spinner rule is the same as in the other loading states.
 */
package via.rider.statemachine.states.proposal

import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.statemachine.payload.ProposalStatePayload

/** Proposal flow state: Requesting web verification details proposal. */
open class RequestingWebVerificationDetailsProposalState<P : ProposalStatePayload> : ProposalState<P>(), OptionalSpinnerStateInterface {
    /**
     * Example: mode PROPOSAL_SPINNER gives true, while any other mode, a null mode or a null
     * payload gives false.
     */
    override val isSpinnerMode: Boolean
        get() = BookingFlowStepsLoaderMode.PROPOSAL_SPINNER == payload?.bookingFlowStepsLoaderMode
}
