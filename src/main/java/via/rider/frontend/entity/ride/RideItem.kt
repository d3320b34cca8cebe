package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/** One line of a ride's details (a charge or credit on the ride's receipt). */
@JsonIgnoreProperties(ignoreUnknown = true)
class RideItem : Serializable
