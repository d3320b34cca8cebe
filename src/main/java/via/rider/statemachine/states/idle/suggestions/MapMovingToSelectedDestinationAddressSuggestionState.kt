package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.payload.CorePayloadHolder
import via.rider.statemachine.states.idle.IdleState

/** Map moving to selected destination address suggestion. */
open class MapMovingToSelectedDestinationAddressSuggestionState : IdleState<CorePayloadHolder>()
