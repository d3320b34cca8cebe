package via.rider.statemachine.payload

/** Payload of the states that edit the origin or destination address. */
open class EditIdleAddressStatePayload(corePayload: CorePayload) : CorePayloadHolder(corePayload) {
    constructor(idleStatePayload: IdleStatePayload) : this(idleStatePayload.corePayload)
}
