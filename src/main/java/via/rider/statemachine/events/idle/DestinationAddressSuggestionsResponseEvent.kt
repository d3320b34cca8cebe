/*
 * Reports AddressSuggestionResponseEventPayload as the payload class of the destination
 * suggestions answer, whose generic payload type, unlike many events here, is non-nullable.
 */
package via.rider.statemachine.events.idle

import via.rider.statemachine.payload.AddressSuggestionResponseEventPayload
import via.statemachine.Event

/** Idle event: destination address suggestions response. */
class DestinationAddressSuggestionsResponseEvent : Event<AddressSuggestionResponseEventPayload>() {

    override fun getPayloadClassType(): Class<*> = AddressSuggestionResponseEventPayload::class.java
}
