package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: help support visibility change. */
class HelpSupportVisibilityChangeEvent : Event<Boolean>()
