package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: Flow tracker previous step. */
class FlowTrackerPreviousStepEvent : Event<Any?>()
