package via.rider.statemachine.states.proposal

import via.rider.statemachine.payload.ProposalStatePayload

/** Proposal flow state: Show terms and conditions. */
open class ShowTermsAndConditionsState : ProposalState<ProposalStatePayload>()
