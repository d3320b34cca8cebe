package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface

/** The rider types the origin address. */
open class EditOriginAddressState : IdleState<EditIdleAddressStatePayload>(), EditIdleAddressStateInterface
