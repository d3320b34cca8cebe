package via.rider.frontend.entity.google

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** One result of a geocoding or text search: the place id, its address as text, its geometry
 * and Google's kinds of place it is ("street_address", "route", "locality"...). */
@JsonIgnoreProperties(ignoreUnknown = true)
data class GeocodedAddressItem(
    @JsonProperty("place_id") var placeId: String? = null,
    @JsonProperty("formatted_address") var description: String? = null,
    @JsonProperty("geometry") var geometry: Geometry? = null,
    @JsonProperty("types") var types: List<String> = emptyList()
) : Serializable
