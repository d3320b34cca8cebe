package via.rider.statemachine.events.feedback

import via.statemachine.Event

/** Ask for the details needed to rate the last ride. */
class RequestRateYourRideDetailsEvent : Event<Any?>()
