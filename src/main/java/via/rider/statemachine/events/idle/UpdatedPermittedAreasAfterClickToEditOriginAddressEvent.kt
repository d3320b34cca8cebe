package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: updated permitted areas after click to edit origin address. */
class UpdatedPermittedAreasAfterClickToEditOriginAddressEvent : Event<Any?>()
