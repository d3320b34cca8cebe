package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.interfaces.SwapAddressStateInterface

/** Swap destination to origin. */
open class SwapDestinationToOriginState : IdleState<IdleStatePayload>(), SwapAddressStateInterface
