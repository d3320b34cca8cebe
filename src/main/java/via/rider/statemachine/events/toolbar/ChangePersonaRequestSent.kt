package via.rider.statemachine.events.toolbar

import via.statemachine.Event

/** A persona change request was sent. */
class ChangePersonaRequestSent : Event<Any?>()
