package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: Flow tracker next step. */
class FlowTrackerNextStepEvent : Event<Any?>()
