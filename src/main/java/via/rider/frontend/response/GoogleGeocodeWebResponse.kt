package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.google.GeocodedAddressItem

/** Google's geocoding or text search answer: the matches, best first, and the status ("OK", "ZERO_RESULTS"...). */
@JsonIgnoreProperties(ignoreUnknown = true)
data class GoogleGeocodeWebResponse(
    @JsonProperty("results") var geocodedAddressList: List<GeocodedAddressItem>? = null,
    @JsonProperty("status") var status: String? = null
)
