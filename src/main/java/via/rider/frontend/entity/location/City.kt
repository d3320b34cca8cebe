package via.rider.frontend.entity.location

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * The city the rider is in, as the server sends it in a get-city response: its id (every city-scoped
 * request carries it) and its centre, where the map goes when the city is picked.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class City @JsonCreator constructor(
    @get:JsonProperty("city_id") @param:JsonProperty("city_id") val cityId: Long?,
    @get:JsonProperty("city_center") @param:JsonProperty("city_center") val cityCenter: LatLng? = null
) : Serializable
