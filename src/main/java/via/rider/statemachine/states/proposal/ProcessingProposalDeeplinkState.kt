package via.rider.statemachine.states.proposal

import via.rider.statemachine.payload.ProposalStatePayload

/** Proposal flow state: Processing proposal deeplink. */
open class ProcessingProposalDeeplinkState : ProposalState<ProposalStatePayload>()
