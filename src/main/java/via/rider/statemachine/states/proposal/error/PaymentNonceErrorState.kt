package via.rider.statemachine.states.proposal.error

import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Payment nonce error. */
open class PaymentNonceErrorState : ProposalState<ProposalStatePayload>()
