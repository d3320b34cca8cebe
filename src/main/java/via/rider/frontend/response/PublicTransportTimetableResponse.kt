package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.PublicTransportTimetableItem
import via.rider.infra.frontend.response.BaseResponse

/**
 * The departures from a stop, the stop's time zone and the label put before departure times, with the
 * texts of the line selection (instructions, station, pickup and drop-off buttons).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class PublicTransportTimetableResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @get:JsonProperty("items") @param:JsonProperty("items") val items: ArrayList<PublicTransportTimetableItem>?,
    @get:JsonProperty("timezone") @param:JsonProperty("timezone") val timezone: String?,
    @get:JsonProperty("departure_message") @param:JsonProperty("departure_message") val departureMessage: String?,
    @get:JsonProperty("selection_instructions") @param:JsonProperty("selection_instructions") val selectionInstructions: String?,
    @get:JsonProperty("station_description") @param:JsonProperty("station_description") val stationDescription: String?,
    @get:JsonProperty("pickup_action_text") @param:JsonProperty("pickup_action_text") val pickupActionText: String?,
    @get:JsonProperty("dropoff_action_text") @param:JsonProperty("dropoff_action_text") val dropoffActionText: String?
) : BaseResponse(uuid) {
    /** No departures listed. */
    @JsonIgnore
    fun isEmpty(): Boolean = items.isNullOrEmpty()
}
