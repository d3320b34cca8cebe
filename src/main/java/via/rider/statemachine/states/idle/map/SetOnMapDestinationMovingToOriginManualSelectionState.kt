package via.rider.statemachine.states.idle.map

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.statemachine.states.interfaces.MapMovingToManualSelectionStateInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/** Set on map destination moving to origin manual selection. */
open class SetOnMapDestinationMovingToOriginManualSelectionState : SetDestinationState<IdleStatePayload>(), SetOnMapInterface, MapMovingStateInterface, MapMovingToManualSelectionStateInterface
