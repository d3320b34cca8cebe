/*
 * Redeclares the inherited non-null corePayload and adds nothing, so one implementation satisfies
 * both interfaces.
 */
package via.rider.interfaces

import via.rider.statemachine.payload.CorePayload

/** A state payload that carries the trip's [CorePayload]. */
interface PayloadWithCore : IPayloadWithCore {
    override val corePayload: CorePayload
}
