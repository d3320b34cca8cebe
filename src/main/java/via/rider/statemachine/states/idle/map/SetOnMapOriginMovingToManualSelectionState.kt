package via.rider.statemachine.states.idle.map

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.statemachine.states.interfaces.MapMovingToManualSelectionStateInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/** Set on map origin moving to manual selection. */
open class SetOnMapOriginMovingToManualSelectionState : SetOriginState<IdleStatePayload>(), SetOnMapInterface, MapMovingStateInterface, MapMovingToManualSelectionStateInterface
