package via.rider.statemachine.events.legacy

import via.statemachine.Event

/** The rider's active persona (profile) changed. */
class OnActivePersonaChangedEvent : Event<Any?>()
