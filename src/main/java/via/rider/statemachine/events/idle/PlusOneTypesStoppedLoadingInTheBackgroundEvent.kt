/*
 * Reports PlusOneTypesEventPayload as the payload class for the end of background plus-one types
 * loading, while the nullable generic type lets that payload be absent.
 */
package via.rider.statemachine.events.idle

import via.rider.statemachine.payload.PlusOneTypesEventPayload
import via.statemachine.Event

/** Idle event: plus one types stopped loading in the background. The payload is the PlusOneTypesEventPayload. */
class PlusOneTypesStoppedLoadingInTheBackgroundEvent : Event<PlusOneTypesEventPayload?>() {
    override fun getPayloadClassType(): Class<*> = PlusOneTypesEventPayload::class.java
}
