package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Requesting travel reason. */
open class RequestingTravelReasonState : ProposalState<ProposalStatePayload>(), IPrescheduleStepState<ProposalStatePayload>
