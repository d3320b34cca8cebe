package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Terms and conditions rejected. */
class TermsAndConditionsRejectedEvent : Event<Any?>()
