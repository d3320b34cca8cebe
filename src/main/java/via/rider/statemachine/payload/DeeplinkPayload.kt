/*
 * Carries the deeplink wrapper unchanged and has no other state; toString wraps the wrapper's own
 * text as DeeplinkPayload(...).
 */
package via.rider.statemachine.payload

import via.rider.model.ProposalDeeplinkWrapper
import java.io.Serializable

/** A booking deeplink that arrived and waits to be turned into a proposal request. */
class DeeplinkPayload(val proposalDeeplink: ProposalDeeplinkWrapper) : Serializable {

    override fun toString(): String = "DeeplinkPayload($proposalDeeplink)"
}
