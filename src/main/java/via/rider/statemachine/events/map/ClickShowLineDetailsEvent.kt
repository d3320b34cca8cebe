package via.rider.statemachine.events.map

import via.statemachine.Event

/** The rider asked for a public-transport line's details. */
class ClickShowLineDetailsEvent : Event<Any?>()
