package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Click multi leg zoom button location. */
class ClickMultiLegZoomButtonLocationEvent : Event<Any?>()
