package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: updated permitted areas in edit origin address. */
class UpdatedPermittedAreasInEditOriginAddressEvent : Event<Any?>()
