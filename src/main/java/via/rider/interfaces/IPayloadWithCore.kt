/*
 * The core payload is non-null, so every implementer must always supply one.
 */
package via.rider.interfaces

import via.rider.statemachine.payload.CorePayload

/** A state payload that carries the trip's [CorePayload]; callers read it through [corePayload]. */
interface IPayloadWithCore {
    val corePayload: CorePayload
}
