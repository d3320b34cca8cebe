package via.rider.frontend.entity.google

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** One result of a geocoding or text search: the place id, its address as text and its geometry. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class GeocodedAddressItem(
    @JsonProperty("place_id") var placeId: String? = null,
    @JsonProperty("formatted_address") var description: String? = null,
    @JsonProperty("geometry") var geometry: Geometry? = null
) : Serializable
