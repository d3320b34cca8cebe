package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.RideStatus2
import via.rider.infra.frontend.response.BaseResponse

/**
 * The tips offered after a ride: the fixed options (a list the caller may extend with the manual
 * one), the one chosen beforehand and whether it is preselected, the currency and the header.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class TippingResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @JsonProperty("title") val title: String?,
    @JsonProperty("currency") val currency: String?,
    @JsonProperty("tipping_objects") val tippingObjects: MutableList<RideStatus2>?,
    @JsonProperty("manual_tipping_object") val manualTippingObject: RideStatus2?,
    @JsonProperty("chosen_index") val chosenIndex: Int?,
    @JsonProperty("is_pre_selected") val isPreSelected: Boolean = false
) : BaseResponse(uuid)
