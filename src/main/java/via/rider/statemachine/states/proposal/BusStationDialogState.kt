package via.rider.statemachine.states.proposal

import via.rider.statemachine.payload.ProposalStatePayload

/** Proposal flow state: Bus station dialog. */
open class BusStationDialogState : ProposalState<ProposalStatePayload>()
