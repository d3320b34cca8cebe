package via.rider.statemachine.events.proposal.error

import via.statemachine.Event

/** Proposal flow event: Get proposal unsupported app version. */
class GetProposalUnsupportedAppVersionEvent : Event<Any?>()
