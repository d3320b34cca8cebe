package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.PlusOneType
import via.rider.infra.frontend.response.BaseResponse

/** The kinds of extra passengers and items the rider may add, with the picker's texts. */
class GetPassengersTypesResponse @JsonCreator constructor(
    @JsonProperty("uuid") @get:JsonProperty("uuid") val uuid: String?,
    @JsonProperty("title") @get:JsonProperty("title") val title: String?,
    @JsonProperty("confirmation_button_title") @get:JsonProperty("confirmation_button_title") val confirmationButtonTitle: String?,
    @JsonProperty("plus_one_type_passengers") @get:JsonProperty("plus_one_type_passengers") val plusOneTypePassengers: List<PlusOneType>?,
    @JsonProperty("plus_one_type_items") @get:JsonProperty("plus_one_type_items") val plusOneTypeItems: List<PlusOneType>?,
    @JsonProperty("maximum_total_passengers_count") @get:JsonProperty("maximum_total_passengers_count") val maximumTotalPassengersCount: Int,
    @JsonProperty("maximum_total_items_count") @get:JsonProperty("maximum_total_items_count") val maximumTotalItemsCount: Int
) : BaseResponse(uuid)
