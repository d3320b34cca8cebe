/*
 * Event whose payload is an APIError.
 */
package via.rider.statemachine.events.proposal.error

import via.rider.infra.frontend.error.APIError
import via.statemachine.Event

/** Proposal flow event: Get proposal skip billing announcement error. */
class GetProposalSkipBillingAnnouncementErrorEvent : Event<APIError>() {
    /**
     * Erasure removes the type argument at runtime, so the payload class is returned here.
     */
    override fun getPayloadClassType(): Class<*> = APIError::class.java
}
