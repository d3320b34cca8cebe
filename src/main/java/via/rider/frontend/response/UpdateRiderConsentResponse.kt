package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.RiderConsentStatus
import via.rider.infra.frontend.response.BaseResponse

/** The consent the server now keeps for the rider (consent key to status). */
class UpdateRiderConsentResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @JsonProperty("rider_consent") val riderConsent: Map<String, RiderConsentStatus>?
) : BaseResponse(uuid)
