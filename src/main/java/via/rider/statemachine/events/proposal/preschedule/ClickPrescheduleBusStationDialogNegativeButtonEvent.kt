package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: Click preschedule bus station dialog negative button. */
class ClickPrescheduleBusStationDialogNegativeButtonEvent : Event<Any?>()
