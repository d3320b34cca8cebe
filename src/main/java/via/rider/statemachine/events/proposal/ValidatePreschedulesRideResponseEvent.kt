package via.rider.statemachine.events.proposal

import via.rider.frontend.response.ValidatePrescheduledRideResponse
import via.statemachine.Event

/** Proposal flow event: Validate preschedules ride response. */
class ValidatePreschedulesRideResponseEvent : Event<ValidatePrescheduledRideResponse>()
