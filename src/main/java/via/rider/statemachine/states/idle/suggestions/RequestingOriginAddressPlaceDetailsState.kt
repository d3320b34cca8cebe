package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.payload.EditIdleAddressStatePayload

/** Requesting origin address place details. */
open class RequestingOriginAddressPlaceDetailsState : EditOriginAddressState()
