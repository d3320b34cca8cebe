package via.rider.frontend.request.body.account

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.BaseRequestBody
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.entity.rider.RiderInfo

/** The new rider's details, where they are, and the sign-up type (e.g. otp, email_password). */
class CreateAccountRequestBody(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    @get:JsonProperty("rider_info") val riderInfo: RiderInfo,
    @get:JsonProperty("location") val location: LatLng?,
    @get:JsonProperty("signup_type") val signUpType: String?
) : BaseRequestBody(whoAmI, cityId, clientInfo)
