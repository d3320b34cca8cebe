package via.rider.statemachine.states.proposal

import via.rider.statemachine.payload.ProposalStatePayload

/** Proposal flow state: Terms and conditions rejected. */
open class TermsAndConditionsRejectedState : ProposalState<ProposalStatePayload>()
