package via.rider.statemachine.events.proposal

import via.rider.frontend.response.ProposalResponse
import via.statemachine.Event

/** Proposal flow event: Get proposal response. */
class GetProposalResponseEvent : Event<ProposalResponse>()
