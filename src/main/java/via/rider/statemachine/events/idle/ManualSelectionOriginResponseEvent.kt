package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: manual selection origin response. */
class ManualSelectionOriginResponseEvent : Event<Any?>()
