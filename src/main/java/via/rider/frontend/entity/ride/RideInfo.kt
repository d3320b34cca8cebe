package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * The ride a proposal or booking describes: where it picks up and drops off, its cost (and the
 * price before a discount), the time shown and how, and whether booking asks for a confirmation;
 * once booked also the vehicle, driver, their state and the texts of the waiting screen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class RideInfo @JsonCreator constructor(
    @JsonProperty("pickup") var pickup: RideTask? = null,
    @JsonProperty("dropoff") var dropoff: RideTask? = null,
    @JsonProperty("ride_cost") var rideCost: Double = 0.0,
    @JsonProperty("original_price") var originalPrice: Double? = null,
    @JsonProperty("duration") var duration: String? = null,
    @JsonProperty("time_display_type") var timeDisplayType: TimeDisplayType? = null,
    @JsonProperty("should_show_booking_confirmation") var shouldShowBookingConfirmation: Boolean = false,
    @JsonProperty("toll_road_text") var tollRoadText: String? = null,
    @JsonProperty("rider_id") var riderId: Long? = null,
    @JsonProperty("driver_id") var driverId: Long? = null,
    @JsonProperty("origin") var origin: RideLocation? = null,
    @JsonProperty("destination") var destination: RideLocation? = null,
    @JsonProperty("near_start_point_text") var nearStartPointText: String? = null,
    @JsonProperty("near_end_point_text") var nearEndPointText: String? = null,
    @JsonProperty("header") var header: String? = null,
    @JsonProperty("van_info") var vanInfo: VanInfo? = null,
    @JsonProperty("driver_info") var driverInfo: DriverInfo? = null,
    @JsonProperty("driver_state") var driverState: DriverState? = null,
    @JsonProperty("seconds_to_no_show") var secondsToNoShow: Int? = null,
    @JsonProperty("personal_meter") var personalMeter: PersonalMeter? = null,
    @JsonProperty("show_tipping") @get:JvmName("isShowTipping") var showTipping: Boolean = false,
    @JsonProperty("cancel_ride_button_text") var cancelRideButtonText: String? = null,
    @JsonProperty("board_ride_button_text") var boardRideButtonText: String? = null,
    @JsonProperty("public_transport_info") var publicTransportInfo: PublicTransportInfo? = null,
    @JsonProperty("passengers") var passengers: Int? = null
) : Serializable {
    /** The cost as shown: two decimals (0.00 when the server sent none). */
    val rideCostAsString: String
        get() = String.format(java.util.Locale.US, "%.2f", rideCost)
}
