package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Proposal reset to first idle state error. */
class ProposalResetToFirstIdleStateErrorEvent : Event<Any?>()
