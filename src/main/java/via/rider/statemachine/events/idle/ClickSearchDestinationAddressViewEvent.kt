package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click search destination address view. */
class ClickSearchDestinationAddressViewEvent : Event<Any?>()
