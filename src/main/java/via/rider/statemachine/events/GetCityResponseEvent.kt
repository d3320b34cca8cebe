package via.rider.statemachine.events

import via.statemachine.Event

/** The server answered the city request. */
class GetCityResponseEvent : Event<Any?>()
