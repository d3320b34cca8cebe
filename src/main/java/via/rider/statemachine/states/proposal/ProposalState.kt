package via.rider.statemachine.states.proposal

import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.BaseRiderTripState

/** Base of the states of the proposal flow (on-demand and preschedule), holding a proposal payload. */
open class ProposalState<P : ProposalStatePayload> : BaseRiderTripState<P>()
