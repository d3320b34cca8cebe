package via.rider.statemachine.events.proposal.preschedule

import via.statemachine.Event

/** Proposal flow event: Validate prescheduled ride response processed. */
class ValidatePrescheduledRideResponseProcessedEvent : Event<Any?>()
