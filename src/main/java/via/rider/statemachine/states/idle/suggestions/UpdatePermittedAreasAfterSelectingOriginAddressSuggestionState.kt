package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.payload.CorePayloadHolder
import via.rider.statemachine.states.idle.IdleState

/** Update permitted areas after selecting origin address suggestion. */
open class UpdatePermittedAreasAfterSelectingOriginAddressSuggestionState : IdleState<CorePayloadHolder>()
