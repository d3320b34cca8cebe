package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: destination is ready for proposal. */
class DestinationIsReadyForProposalEvent : Event<Any?>()
