/*
 * Reports boxed java.lang.Integer, via javaObjectType, as the payload class, since the nullable
 * Int payload is always boxed.
 */
package via.rider.statemachine.events.idle

import via.statemachine.Event

/** Idle event: pickup dropoff bottom state init. The payload is the Int. */
class PickupDropoffBottomStateInitEvent : Event<Int?>() {
    override fun getPayloadClassType(): Class<*> = Int::class.javaObjectType
}
