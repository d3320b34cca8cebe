package via.rider.statemachine.events.toolbar

import via.statemachine.Event

/** The server answered a persona change. */
class PersonaChangeResponseEvent : Event<Any?>()
