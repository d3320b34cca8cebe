package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: On preschedule multi leg reset to destination. */
class OnPrescheduleMultiLegResetToDestinationEvent : Event<Any?>()
