package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Accept proposal voucher code error. */
class AcceptProposalVoucherCodeErrorEvent : Event<Any?>()
