package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.payload.EditIdleAddressStatePayload

/** Requesting destination address place details. */
open class RequestingDestinationAddressPlaceDetailsState : EditDestinationAddressState()
