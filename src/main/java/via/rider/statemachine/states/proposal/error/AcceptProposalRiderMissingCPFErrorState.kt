package via.rider.statemachine.states.proposal.error

import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Accept proposal rider missing c p f error. */
open class AcceptProposalRiderMissingCPFErrorState<P : ProposalStatePayload> : ProposalState<P>()
