package via.rider.statemachine.states.proposal.preschedule

import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.proposal.ProposalState

/** Proposal flow state: Preschedule bus station dialog. */
open class PrescheduleBusStationDialogState : ProposalState<ProposalStatePayload>(), IPrescheduleStepState<ProposalStatePayload>
