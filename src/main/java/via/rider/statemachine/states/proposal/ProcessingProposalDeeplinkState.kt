package via.rider.statemachine.states.proposal

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.BaseRiderTripState

/** Processing a proposal deeplink, from the idle payload that carries it (neither an idle nor a proposal state). */
open class ProcessingProposalDeeplinkState : BaseRiderTripState<IdleStatePayload>()
