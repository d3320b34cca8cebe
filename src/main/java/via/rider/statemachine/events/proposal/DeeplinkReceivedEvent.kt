package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Deeplink received. */
class DeeplinkReceivedEvent : Event<Any?>()
