package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * The ride a proposal or booking describes: where it picks up and drops off, its cost (and the
 * price before a discount), the time shown and how, and whether booking asks for a confirmation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class RideInfo @JsonCreator constructor(
    @JsonProperty("pickup") var pickup: RideTask? = null,
    @JsonProperty("dropoff") var dropoff: RideTask? = null,
    @JsonProperty("ride_cost") var rideCost: Double? = null,
    @JsonProperty("original_price") var originalPrice: Double? = null,
    @JsonProperty("duration") var duration: String? = null,
    @JsonProperty("time_display_type") var timeDisplayType: TimeDisplayType? = null,
    @JsonProperty("should_show_booking_confirmation") var shouldShowBookingConfirmation: Boolean = false,
    @JsonProperty("toll_road_text") var tollRoadText: String? = null,
    @JsonProperty("rider_id") var riderId: Long? = null,
    @JsonProperty("driver_id") var driverId: Long? = null
) : Serializable
