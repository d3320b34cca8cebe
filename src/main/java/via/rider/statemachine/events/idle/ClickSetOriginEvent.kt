/*
 * Reports ClickSetOriginEventPayload as the payload class of the set-origin click, while the
 * nullable generic type lets the payload itself be absent.
 */
package via.rider.statemachine.events.idle

import via.rider.statemachine.payload.ClickSetOriginEventPayload
import via.statemachine.Event

/** Idle event: click set origin. The payload is the ClickSetOriginEventPayload. */
class ClickSetOriginEvent : Event<ClickSetOriginEventPayload?>() {
    override fun getPayloadClassType(): Class<*> = ClickSetOriginEventPayload::class.java
}
