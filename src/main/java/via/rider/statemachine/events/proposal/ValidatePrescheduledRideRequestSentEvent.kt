package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Validate prescheduled ride request sent. */
class ValidatePrescheduledRideRequestSentEvent : Event<Any?>()
