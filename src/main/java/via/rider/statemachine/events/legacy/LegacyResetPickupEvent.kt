package via.rider.statemachine.events.legacy

import via.statemachine.Event

/** The legacy screens reset the pickup. */
class LegacyResetPickupEvent : Event<Any?>()
