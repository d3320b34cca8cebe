package via.rider.statemachine.payload

/** Payload of the idle (set origin / destination) states. */
open class IdleStatePayload @JvmOverloads constructor(corePayload: CorePayload = CorePayload()) : CorePayloadHolder(corePayload) {
    var isReadyForProposal: Boolean = false
    var plusOneTypesItemsCount: Int? = 0
    var outOfZoneText: String? = null

    /** The favourite the map is moving to, for the origin or the destination. */
    var originFavorite: via.rider.model.SerializableFavorite? = null
    var destinationFavorite: via.rider.model.SerializableFavorite? = null

    /** Whether the rider's active persona changed since the idle state was entered. */
    var isActivePersonaChanged: Boolean = false

    /** Drops any POI / marker selection (origin and destination POI); returns this payload. */
    fun clearMarkers(): IdleStatePayload {
        originPoiEntity = null
        destinationPoiEntity = null
        return this
    }
}
