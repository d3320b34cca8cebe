package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.payload.EditIdleAddressStatePayload

/** Edit origin address back pressed. */
open class EditOriginAddressBackPressedState : EditOriginAddressState()
