package via.rider.statemachine.events.map

import via.statemachine.Event

/** The rider closed a public-transport line's details. */
class ClickCloseLineDetailsEvent : Event<Any?>()
