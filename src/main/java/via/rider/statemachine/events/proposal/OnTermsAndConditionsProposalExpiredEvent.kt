package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: On terms and conditions proposal expired. */
class OnTermsAndConditionsProposalExpiredEvent : Event<Any?>()
