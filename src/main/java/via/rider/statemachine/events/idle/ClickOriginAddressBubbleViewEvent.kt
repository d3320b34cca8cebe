package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click origin address bubble view. */
class ClickOriginAddressBubbleViewEvent : Event<Any?>()
