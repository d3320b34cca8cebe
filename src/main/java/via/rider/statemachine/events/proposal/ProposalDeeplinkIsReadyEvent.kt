package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Proposal deeplink is ready. */
class ProposalDeeplinkIsReadyEvent : Event<Any?>()
