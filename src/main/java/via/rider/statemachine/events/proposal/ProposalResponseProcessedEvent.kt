package via.rider.statemachine.events.proposal

import via.rider.frontend.entity.ride.ProposalContainer
import via.statemachine.Event

/** Proposal flow event: Proposal response processed. */
class ProposalResponseProcessedEvent : Event<ProposalContainer?>()
