package via.rider.frontend.entity.location

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** The city (service region) a location belongs to, as the city look-up answers it. */
data class City @JsonCreator constructor(
    @JsonProperty("city_id") @get:JsonProperty("city_id") val cityId: Long,
    @JsonProperty("city_center") @get:JsonProperty("city_center") val cityCenter: LatLng?
) : Serializable
