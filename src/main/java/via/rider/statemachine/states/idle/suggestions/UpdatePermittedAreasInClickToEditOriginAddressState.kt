package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.payload.CorePayloadHolder
import via.rider.statemachine.states.idle.IdleState

/** Update permitted areas in click to edit origin address. */
open class UpdatePermittedAreasInClickToEditOriginAddressState : IdleState<CorePayloadHolder>()
