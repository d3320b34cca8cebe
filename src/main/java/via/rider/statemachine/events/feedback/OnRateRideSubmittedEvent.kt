package via.rider.statemachine.events.feedback

import via.statemachine.Event

/** The rider submitted a ride rating. */
class OnRateRideSubmittedEvent : Event<Any?>()
