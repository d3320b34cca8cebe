package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

import via.rider.frontend.entity.location.LatLng

/**
 * A place of a ride (a pickup, a drop-off, or an entry of a manual-selection whitelist): its point,
 * the label shown in lists, the long and short descriptions and the address geocoded at the point. Every key may be absent.
 */
data class RideLocation(
    @JsonProperty("latlng") @get:JsonProperty("latlng") val latlng: LatLng? = null,
    @JsonProperty("label") @get:JsonProperty("label") val label: String? = null,
    @JsonProperty("description") @get:JsonProperty("description") val description: String? = null,
    @JsonProperty("short_description") @get:JsonProperty("short_description") val shortDescription: String? = null,
    @JsonProperty("geocoded_address") @get:JsonProperty("geocoded_address") val geocodedAddress: String? = null
) : Serializable
