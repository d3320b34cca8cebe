package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.payload.EditIdleAddressStatePayload

/** Edit destination address back pressed. */
open class EditDestinationAddressBackPressedState : EditDestinationAddressState()
