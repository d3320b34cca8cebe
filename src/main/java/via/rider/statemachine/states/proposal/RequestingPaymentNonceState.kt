/*
 * A loading state while a payment nonce is requested; the spinner shows only in PROPOSAL_SPINNER
 * mode.
 */
package via.rider.statemachine.states.proposal

import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.statemachine.payload.ProposalStatePayload

/** Proposal flow state: Requesting payment nonce. */
open class RequestingPaymentNonceState : ProposalState<ProposalStatePayload>(), OptionalSpinnerStateInterface {
    /**
     * Any other mode, or no payload at all, gives false.
     */
    override val isSpinnerMode: Boolean
        get() = BookingFlowStepsLoaderMode.PROPOSAL_SPINNER == payload?.bookingFlowStepsLoaderMode
}
