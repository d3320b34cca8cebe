/*
 * Reports String as the payload class of the clear-destination-input click, whose generic payload
 * type also admits null.
 */
package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: click clear destination address input. The payload is the String. */
class ClickClearDestinationAddressInputEvent : Event<String?>() {
    override fun getPayloadClassType(): Class<*> = String::class.java
}
