package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.interfaces.ManualSelectionStateInterface

/** Show manual selection destination. */
open class ShowManualSelectionDestinationState : IdleState<IdleStatePayload>(), ManualSelectionStateInterface
