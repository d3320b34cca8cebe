package via.rider.statemachine.events.proposal.error.actions

import via.rider.infra.frontend.error.APIError
import via.statemachine.Event

/** Proposal flow event: Accept proposal payment method not supported error announcement positive btn. */
class AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent : Event<APIError>()
