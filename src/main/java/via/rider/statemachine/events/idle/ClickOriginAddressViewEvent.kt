package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click origin address view. */
class ClickOriginAddressViewEvent : Event<Any?>()
