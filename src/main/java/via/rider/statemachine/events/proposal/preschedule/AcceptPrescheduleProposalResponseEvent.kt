package via.rider.statemachine.events.proposal.preschedule

import via.rider.frontend.response.PrescheduledRecurringRideResponse
import via.statemachine.Event

/** Proposal flow event: Accept preschedule proposal response. */
class AcceptPrescheduleProposalResponseEvent : Event<PrescheduledRecurringRideResponse>()
