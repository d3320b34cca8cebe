package via.rider.statemachine.events

import via.statemachine.Event

/** The server refused the city request. */
class GetCityErrorEvent : Event<Any?>()
