package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/** Requesting wav toggle in set on map destination. */
open class RequestingWavToggleInSetOnMapDestinationState : IdleState<IdleStatePayload>(), SetOnMapInterface
