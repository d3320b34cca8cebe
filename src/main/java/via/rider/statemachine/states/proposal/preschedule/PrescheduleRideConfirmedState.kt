package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Preschedule ride confirmed. */
open class PrescheduleRideConfirmedState : ProposalState<ProposalStatePayload>()
