package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.interfaces.SetOnMapInterface

/** Requesting wav toggle in set on map origin. */
open class RequestingWavToggleInSetOnMapOriginState : IdleState<IdleStatePayload>(), SetOnMapInterface
