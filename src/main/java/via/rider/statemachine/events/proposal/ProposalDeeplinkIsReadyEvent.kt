package via.rider.statemachine.events.proposal

import via.rider.model.ProposalDeeplinkWrapper
import via.statemachine.Event

/** Proposal flow event: Proposal deeplink is ready. */
class ProposalDeeplinkIsReadyEvent : Event<ProposalDeeplinkWrapper>()
