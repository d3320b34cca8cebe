package via.rider.statemachine.states.proposal

import via.rider.statemachine.payload.ProposalStatePayload

/** Proposal flow state: Terms and conditions accepted. */
open class TermsAndConditionsAcceptedState : ProposalState<ProposalStatePayload>()
