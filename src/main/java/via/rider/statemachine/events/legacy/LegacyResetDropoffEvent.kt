package via.rider.statemachine.events.legacy

import via.statemachine.Event

/** The legacy screens reset the drop-off. */
class LegacyResetDropoffEvent : Event<Any?>()
