package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.payload.EditIdleAddressStatePayload

/** Requesting origin address auto complete. */
open class RequestingOriginAddressAutoCompleteState : EditOriginAddressState()
