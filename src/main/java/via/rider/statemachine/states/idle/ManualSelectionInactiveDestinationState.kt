package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.interfaces.ManualSelectionStateInterface

/** Manual selection inactive destination. */
open class ManualSelectionInactiveDestinationState : IdleState<IdleStatePayload>(), ManualSelectionStateInterface
