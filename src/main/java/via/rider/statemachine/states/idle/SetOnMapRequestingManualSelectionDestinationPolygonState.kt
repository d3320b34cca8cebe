package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.interfaces.ManualSelectionStateInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/** Set on map requesting manual selection destination polygon. */
open class SetOnMapRequestingManualSelectionDestinationPolygonState : IdleState<IdleStatePayload>(), ManualSelectionStateInterface, SetOnMapInterface
