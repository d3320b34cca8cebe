package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.interfaces.ManualSelectionStateInterface

/** Requesting manual selection destination polygon. */
open class RequestingManualSelectionDestinationPolygonState : IdleState<IdleStatePayload>(), ManualSelectionStateInterface
