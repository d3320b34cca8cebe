package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.location.LatLng

/** A point of a ride's route; [stopPointId] names the stop at this point, 0 where there is none. */
data class RoutePoint @JsonCreator constructor(
    @JsonProperty("latlng") @get:JsonProperty("latlng") val latLng: LatLng?,
    @JsonProperty("stop_point_id") @get:JsonProperty("stop_point_id") val stopPointId: Long = 0
) {
    /** The point as the maps library's LatLng; null without coordinates. */
    @get:JsonIgnore
    val googleLatLng: com.google.android.gms.maps.model.LatLng?
        get() = latLng?.googleStyleLatLng
}
