package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** The state of a ride's driver (a reassignment, say) and the title and subtitle shown for it. */
@JsonIgnoreProperties(ignoreUnknown = true)
class DriverState @JsonCreator constructor(
    @JsonProperty("type") val driverStateType: DriverStateType?,
    @JsonProperty("title") val title: String?,
    @JsonProperty("sub_title") val subTitle: String?
) : Serializable
