/*
 * Models an intermodal trip proposal that Jackson builds through the annotated constructor. It
 * holds headers and an ordered list of legs, each with a pickup and a dropoff task. It is
 * Serializable, so its nested types must be as well.
 */
package via.rider.frontend.entity.intermodal

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.android.gms.maps.model.LatLng
import java.io.Serializable
import via.rider.frontend.entity.location.UserVisibleLocation
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.entity.ride.RideTask

data class InterModalData @JsonCreator constructor(
    @param:JsonProperty("proposal_uuid")
    val proposalUUID: String?,
    @param:JsonProperty("title")
    val title: String?,
    @param:JsonProperty("legs_headers")
    val legHeaders: InterModalLegHeaders?,
    @param:JsonProperty("legs")
    val legs: List<InterModalDataLeg>?,
    @param:JsonProperty("via_ride_status")
    val viaRideStatus: String?,
) : Serializable {

    /**
     * This property is outside the primary constructor, so the generated equals, hashCode,
     * toString and copy ignore it. It starts as null.
     */
    var rideStatus: RideStatus? = null

    /**
     * Walks from the last leg to its dropoff coordinates as a Google Maps LatLng. It returns null
     * if legs is null or empty or if any step on the way is null.
     */
    fun getLastLegDropoffLocation(): LatLng? {
        return legs?.lastOrNull()?.dropoff?.location?.latlng?.googleStyleLatLng
    }
}
