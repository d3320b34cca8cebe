/*
 * Holds a multi-leg trip proposal as a data class, so equals, hashCode and copy cover all eleven
 * constructor values. Jackson maps each snake_case key to its parameter, and trip_prices fills the
 * tripPrice list. Every field is nullable, so an absent key yields null. The uuid is kept here and
 * is also passed to BaseResponse.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.frontend.entity.directions.CallToAction
import via.rider.frontend.entity.directions.MultiLeg
import via.rider.frontend.entity.directions.MultiLegHeader
import via.rider.frontend.entity.directions.TripPrice
import via.rider.infra.frontend.response.BaseResponse

data class MultilegProposalResponse(
        @JsonProperty("uuid") val uuid : String?,
        @JsonProperty("scheduled_header") val scheduledHeader : MultiLegHeader?,
        @JsonProperty("eta_header") val etadHeader : MultiLegHeader?,
        @JsonProperty("duration_header") val durationHeader: MultiLegHeader?,
        @JsonProperty("requested_pickup_title") val requestedPickupTitle : String?,
        @JsonProperty("requested_dropoff_title") val requestedDropoffTitle : String?,
        @JsonProperty("call_to_action") val callToAction : CallToAction?,
        @JsonProperty("legs") val legs : List<MultiLeg>?,
        @JsonProperty("trip_prices") val tripPrice: List<TripPrice>?,
        @JsonProperty("disclaimer") val disclaimer: String?,
        @JsonProperty("ride_id") val rideId: Long?
) : BaseResponse(uuid)
