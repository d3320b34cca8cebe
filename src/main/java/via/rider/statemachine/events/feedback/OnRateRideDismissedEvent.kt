package via.rider.statemachine.events.feedback

import via.statemachine.Event

/** The rider dismissed the rating dialog. */
class OnRateRideDismissedEvent : Event<Any?>()
