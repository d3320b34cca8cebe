package via.rider.statemachine.states.proposal

import via.rider.statemachine.payload.ProposalStatePayload

/** Proposal flow state: On demand extra passengers. */
open class OnDemandExtraPassengersState : ProposalState<ProposalStatePayload>()
