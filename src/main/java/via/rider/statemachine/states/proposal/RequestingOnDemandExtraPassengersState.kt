package via.rider.statemachine.states.proposal

import via.rider.statemachine.payload.ProposalStatePayload

/** Proposal flow state: Requesting on demand extra passengers. */
open class RequestingOnDemandExtraPassengersState : ProposalState<ProposalStatePayload>()
