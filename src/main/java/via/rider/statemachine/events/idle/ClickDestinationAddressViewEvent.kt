package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click destination address view. */
class ClickDestinationAddressViewEvent : Event<Any?>()
