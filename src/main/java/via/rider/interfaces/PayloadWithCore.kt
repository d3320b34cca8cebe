package via.rider.interfaces

import via.rider.statemachine.payload.CorePayload

/** A state payload that carries the trip's [CorePayload]. */
interface PayloadWithCore {
    val corePayload: CorePayload
}
