package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.interfaces.ManualSelectionStateInterface

/** Requesting manual selection origin polygon. */
open class RequestingManualSelectionOriginPolygonState : IdleState<IdleStatePayload>(), ManualSelectionStateInterface
