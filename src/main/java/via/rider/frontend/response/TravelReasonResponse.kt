package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.TravelReason
import via.rider.infra.frontend.response.BaseResponse

/** The trip reasons the rider's city offers, in the order they are shown. */
@JsonIgnoreProperties(ignoreUnknown = true)
class TravelReasonResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("travel_reason_details_list") val travelReasonDetailsList: List<TravelReason>? = null,
) : BaseResponse(uuid)
