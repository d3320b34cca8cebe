/*
 * Holds a line's stops from the server and derives two views for callers, an emptiness check and
 * the joined path. Neither view is serialized.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.entity.ride.RideStop
import via.rider.infra.frontend.response.BaseResponse

/** A public-transport line's stops in order; the line's path is the stops' paths joined. */
@JsonIgnoreProperties(ignoreUnknown = true)
class GetLineInfoResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @get:JsonProperty("stops") @param:JsonProperty("stops") val stops: List<RideStop>?
) : BaseResponse(uuid) {

    /**
     * True for a null stop list as well as an empty one.
     */
    @get:JsonIgnore
    val isEmpty: Boolean
        get() = stops.isNullOrEmpty()

    /**
     * Joins each stop's polyline in stop order and skips stops that have none. For example, stops
     * with 3, null and 2 points give 5 points, and a null stop list gives an empty list.
     */
    @get:JsonIgnore
    val polylines: List<LatLng>
        get() = stops.orEmpty().flatMap { it.polyline.orEmpty() }
}
