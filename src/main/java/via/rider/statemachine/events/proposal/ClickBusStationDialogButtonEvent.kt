package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Click bus station dialog button. */
class ClickBusStationDialogButtonEvent : Event<Any?>()
