package via.rider.statemachine.states.proposal.error

import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Accept proposal payment method not supported error. */
open class AcceptProposalPaymentMethodNotSupportedErrorState<P : ProposalStatePayload> : ProposalState<P>()
