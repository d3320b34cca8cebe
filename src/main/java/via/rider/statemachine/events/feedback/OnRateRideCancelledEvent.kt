package via.rider.statemachine.events.feedback

import via.statemachine.Event

/** The rider cancelled the rating. */
class OnRateRideCancelledEvent : Event<Any?>()
