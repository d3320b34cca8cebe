package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click refresh email verification. */
class ClickRefreshEmailVerificationEvent : Event<Any?>()
