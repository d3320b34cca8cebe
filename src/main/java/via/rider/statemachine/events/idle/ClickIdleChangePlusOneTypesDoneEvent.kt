package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click idle change plus one types done. */
class ClickIdleChangePlusOneTypesDoneEvent : Event<Any?>()
