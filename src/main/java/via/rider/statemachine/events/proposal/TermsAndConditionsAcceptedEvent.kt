package via.rider.statemachine.events.proposal

import via.statemachine.Event

/** Proposal flow event: Terms and conditions accepted. */
class TermsAndConditionsAcceptedEvent : Event<Any?>()
