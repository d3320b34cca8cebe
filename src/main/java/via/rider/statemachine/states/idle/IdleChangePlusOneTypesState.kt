package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload

/** Idle change plus one types. */
open class IdleChangePlusOneTypesState : IdleState<IdleStatePayload>()
