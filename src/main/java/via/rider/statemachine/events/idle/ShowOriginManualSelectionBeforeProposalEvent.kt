package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: show origin manual selection before proposal. */
class ShowOriginManualSelectionBeforeProposalEvent : Event<Any?>()
