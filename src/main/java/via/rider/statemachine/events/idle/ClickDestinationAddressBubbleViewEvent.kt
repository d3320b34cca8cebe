package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click destination address bubble view. */
class ClickDestinationAddressBubbleViewEvent : Event<Any?>()
