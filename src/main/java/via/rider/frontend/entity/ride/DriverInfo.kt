package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.person.PersonName
import java.io.Serializable

/** The driver of a ride: name and photo link. */
@JsonIgnoreProperties(ignoreUnknown = true)
class DriverInfo @JsonCreator constructor(
    @JsonProperty("name") val name: PersonName?,
    @JsonProperty("image_link") val imageLink: String?
) : Serializable
