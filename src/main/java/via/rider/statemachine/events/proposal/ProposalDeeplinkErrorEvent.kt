package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Proposal deeplink error. */
class ProposalDeeplinkErrorEvent : Event<Any?>()
