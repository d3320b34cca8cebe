package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.StartPrescheduleFlowStatePayload
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Start preschedule flow. */
open class StartPrescheduleFlowState : ProposalState<StartPrescheduleFlowStatePayload>()
