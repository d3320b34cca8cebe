package via.rider.statemachine.events.activity

import via.statemachine.Event

/** The rider pressed back. */
class ClickActivityBackButtonEvent : Event<Any?>()
