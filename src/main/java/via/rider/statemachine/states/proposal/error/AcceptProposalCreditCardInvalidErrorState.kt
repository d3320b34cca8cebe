package via.rider.statemachine.states.proposal.error

import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Accept proposal credit card invalid error. */
open class AcceptProposalCreditCardInvalidErrorState<P : ProposalStatePayload> : ProposalState<P>()
