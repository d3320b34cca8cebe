package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse

/** The texts of the in-ride screen's "spread the love" box. */
@JsonIgnoreProperties(ignoreUnknown = true)
class GetEnjoyTheRideScreenStringsResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @JsonProperty("spread_the_love_box_header") val spreadTheLoveBoxHeader: String?,
    @JsonProperty("spread_the_love_box_sub_header") val spreadTheLoveBoxSubHeader: String?
) : BaseResponse(uuid)
