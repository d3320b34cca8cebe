package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.interfaces.ManualSelectionStateInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/** Set on map requesting manual selection origin polygon. */
open class SetOnMapRequestingManualSelectionOriginPolygonState : IdleState<IdleStatePayload>(), ManualSelectionStateInterface, SetOnMapInterface
