package via.rider.statemachine.states.loading

import via.rider.statemachine.payload.DeeplinkPayload
import via.rider.statemachine.states.BaseRiderTripState

/** The map is loading and a deeplink waits to be handled; the payload is the deeplink. */
open class MapLoadingWithDeeplinkState : BaseRiderTripState<DeeplinkPayload>()
