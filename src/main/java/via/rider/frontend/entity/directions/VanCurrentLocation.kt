/*
 * Holds a van's LatLng position and the timestamp of its last update, both nullable and read from
 * JSON.
 */
package via.rider.frontend.entity.directions

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.location.LatLng

data class VanCurrentLocation(@JsonProperty("van_location") val vanLocation: LatLng?, @JsonProperty("last_update_ts") val lastUpdateTimestamp: Long?
)
{

}
