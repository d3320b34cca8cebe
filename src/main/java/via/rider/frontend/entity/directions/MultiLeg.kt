/*
 * Holds one leg of a multi-leg trip as read from JSON, with each property bound to a snake_case
 * key by its JsonProperty annotation. Every scalar property defaults to null, so it can be left
 * out when constructing. The three list properties (stops, polyline and vehicle live data) have no
 * default and must be passed explicitly, though each may be null.
 */
package via.rider.frontend.entity.directions

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.location.LatLng

/**
 * The pickup and dropoff times are TimeAndZone values, and the polyline is an ordered list of
 * LatLng points. isCurrent is a nullable Boolean, so null is a separate state from false.
 */
data class MultiLeg(
    @JsonProperty("type")
    val type: String? = null, @JsonProperty("pickup_title")
    val pickupTitle: String? = null, @JsonProperty("pickup_time")
    val pickupTime: TimeAndZone? = null, @JsonProperty("dropoff_title")
    val dropoffTitle: String? = null, @JsonProperty("dropoff_time")
    val dropoffTime: TimeAndZone? = null, @JsonProperty("price_str")
    val priceStr: String? = null, @JsonProperty("line_icon_url")
    val lineIconUrl: String? = null, @JsonProperty("service_icon_url")
    val serviceIconUrl: String? = null, @JsonProperty("line_name")
    val lineName: String? = null, @JsonProperty("line_color")
    val lineColor: String? = null, @JsonProperty("destination_title")
    val destinationTitle: String? = null, @JsonProperty("pickup_description")
    val pickupDescription: String? = null, @JsonProperty("leg_description")
    val legDescription: String? = null, @JsonProperty("final_destination")
    val finalDestination: String? = null, @JsonProperty("service_name")
    val serviceName: String? = null, @JsonProperty("leg_instructions")
    val legInstructions: String? = null,
    @JsonProperty("leg_sec_instructions")
    val legSecInstructions: String? = null,
    @JsonProperty("is_current")
    val isCurrent: Boolean? = null,

    @JsonProperty(value = "stops") val stops: List<LegStop>?,
    @JsonProperty("polyline") val polyline: List<LatLng>?,
    @JsonProperty("vehicle_live_data")
    val vehicleLiveData: List<VehicleLiveData>?
)
