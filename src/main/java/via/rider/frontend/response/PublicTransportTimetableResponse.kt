package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.PublicTransportTimetableItem
import via.rider.infra.frontend.response.BaseResponse

/** The departures from a stop, the stop's time zone and the label put before departure times. */
@JsonIgnoreProperties(ignoreUnknown = true)
class PublicTransportTimetableResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @get:JsonProperty("items") @param:JsonProperty("items") val items: ArrayList<PublicTransportTimetableItem>?,
    @get:JsonProperty("timezone") @param:JsonProperty("timezone") val timezone: String?,
    @get:JsonProperty("departure_message") @param:JsonProperty("departure_message") val departureMessage: String?
) : BaseResponse(uuid)
