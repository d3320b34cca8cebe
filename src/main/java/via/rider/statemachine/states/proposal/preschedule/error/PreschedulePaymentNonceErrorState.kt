package via.rider.statemachine.states.proposal.preschedule.error

import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Preschedule payment nonce error. */
open class PreschedulePaymentNonceErrorState : ProposalState<ProposalStatePayload>()
