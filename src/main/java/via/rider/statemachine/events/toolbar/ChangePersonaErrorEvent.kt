package via.rider.statemachine.events.toolbar

import via.statemachine.Event

/** A persona change failed. */
class ChangePersonaErrorEvent : Event<Any?>()
