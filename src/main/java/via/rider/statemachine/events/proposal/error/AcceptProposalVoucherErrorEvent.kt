package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Accept proposal voucher error. */
class AcceptProposalVoucherErrorEvent : Event<Any?>()
