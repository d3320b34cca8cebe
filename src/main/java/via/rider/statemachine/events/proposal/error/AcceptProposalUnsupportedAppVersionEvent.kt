package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Accept proposal unsupported app version. */
class AcceptProposalUnsupportedAppVersionEvent : Event<Any?>()
