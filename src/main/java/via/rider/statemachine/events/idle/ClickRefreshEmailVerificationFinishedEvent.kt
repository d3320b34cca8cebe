package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click refresh email verification finished. */
class ClickRefreshEmailVerificationFinishedEvent : Event<Any?>()
