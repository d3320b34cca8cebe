package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.payload.CorePayloadHolder
import via.rider.statemachine.states.idle.SetDestinationState

/** Update permitted areas in edit origin address: the destination field was tapped while the destination is set. */
open class UpdatePermittedAreasInEditOriginAddressState : SetDestinationState<CorePayloadHolder>()
