package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.payload.EditIdleAddressStatePayload

/** Requesting destination address auto complete. */
open class RequestingDestinationAddressAutoCompleteState : EditDestinationAddressState()
