package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: origin address response. */
class OriginAddressResponseEvent : Event<Any?>()
