package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: Preschedule extra passengers response. */
class PrescheduleExtraPassengersResponseEvent : Event<Any?>()
