package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: Click preschedule bus station dialog positive button. */
class ClickPrescheduleBusStationDialogPositiveButtonEvent : Event<Any?>()
