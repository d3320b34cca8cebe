package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.payload.CorePayloadHolder
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface

/**
 * Update permitted areas in edit origin address: the destination field was tapped while the destination is set. The
 * field opens next, so this is already address editing (the map does not move its camera back under the rider).
 */
open class UpdatePermittedAreasInEditOriginAddressState : SetDestinationState<CorePayloadHolder>(), EditIdleAddressStateInterface
