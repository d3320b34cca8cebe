package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.interfaces.SwapAddressStateInterface

/** Swap origin to destination. */
open class SwapOriginToDestinationState : IdleState<IdleStatePayload>(), SwapAddressStateInterface
