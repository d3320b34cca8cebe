package via.rider.statemachine.states.idle

import via.rider.statemachine.payload.IdleStatePayload

/** Proposal deeplink error. */
open class ProposalDeeplinkErrorState : IdleState<IdleStatePayload>()
