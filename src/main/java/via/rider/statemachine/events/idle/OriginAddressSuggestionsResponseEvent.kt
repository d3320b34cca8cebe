/*
 * Reports AddressSuggestionResponseEventPayload as the payload class of the origin suggestions
 * answer, whose generic payload type is non-nullable.
 */
package via.rider.statemachine.events.idle

import via.rider.statemachine.payload.AddressSuggestionResponseEventPayload
import via.statemachine.Event

/** Idle event: origin address suggestions response. */
class OriginAddressSuggestionsResponseEvent : Event<AddressSuggestionResponseEventPayload>() {

    override fun getPayloadClassType(): Class<*> = AddressSuggestionResponseEventPayload::class.java
}
