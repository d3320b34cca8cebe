package via.rider.statemachine.events.proposal.ondemand

import via.statemachine.Event

/** Proposal flow event: On demand extra passengers response. */
class OnDemandExtraPassengersResponseEvent : Event<Any?>()
