package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.RideInfo
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.infra.frontend.response.BaseResponse

/** The ride booked from an accepted proposal: its id, who runs it and the ride it is. */
@JsonIgnoreProperties(ignoreUnknown = true)
class AcceptProposalResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @JsonProperty("ride_id") val rideId: Long?,
    @JsonProperty("ride_supplier") val rideSupplier: RideSupplier?,
    @JsonProperty("ride_info") val rideInfo: RideInfo?
) : BaseResponse(uuid)
