package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: Searching for driver screen open. */
class SearchingForDriverScreenOpenEvent : Event<Any?>()
