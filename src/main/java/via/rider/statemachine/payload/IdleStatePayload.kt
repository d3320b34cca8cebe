package via.rider.statemachine.payload

/** Payload of the idle (set origin / destination) states. */
open class IdleStatePayload @JvmOverloads constructor(corePayload: CorePayload = CorePayload()) : CorePayloadHolder(corePayload) {
    var isReadyForProposal: Boolean = false
    var plusOneTypesItemsCount: Int? = 0
    var outOfZoneText: String? = null

    /** Drops any POI / marker selection (origin and destination POI); returns this payload. */
    fun clearMarkers(): IdleStatePayload {
        originPoiEntity = null
        destinationPoiEntity = null
        return this
    }
}
