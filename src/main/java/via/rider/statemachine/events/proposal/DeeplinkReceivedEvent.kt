/*
 * Reports DeeplinkPayload as the payload class of a received deeplink, matching its non-nullable
 * generic payload type.
 */
package via.rider.statemachine.events.proposal

import via.rider.statemachine.payload.DeeplinkPayload
import via.statemachine.Event

/** Proposal flow event: Deeplink received. */
class DeeplinkReceivedEvent : Event<DeeplinkPayload>() {

    override fun getPayloadClassType(): Class<*> = DeeplinkPayload::class.java
}
