package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetDestinationState

/** Set destination after proposal. */
open class SetDestinationAfterProposalState : SetDestinationState<IdleStatePayload>()
