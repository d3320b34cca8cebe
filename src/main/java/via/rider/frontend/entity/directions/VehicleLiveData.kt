/*
 * Holds a ride's live vehicle data, which Jackson builds through the constructor from snake_case
 * JSON keys. Every field is nullable, so a missing key leaves that field null.
 */
package via.rider.frontend.entity.directions

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.location.LatLng

data class VehicleLiveData(
    @param:JsonProperty("van_current_location")
    val vanCurrentLocation: VanCurrentLocation?,
    @param:JsonProperty("pickup_eta_ts")
    val pickupEtaTimestamp: Long?,
    @param:JsonProperty("is_real_time")
    val isRealTime: Boolean?,
    @param:JsonProperty("polyline_to_pickup")
    val polylineToPickup: List<LatLng>?
)
