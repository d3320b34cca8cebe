package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.payload.CorePayloadHolder
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface

/** The rider types the origin address. */
open class EditOriginAddressState<P : CorePayloadHolder> : IdleState<P>(), EditIdleAddressStateInterface
