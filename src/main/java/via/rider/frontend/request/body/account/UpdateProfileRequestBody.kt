/*
 * Carries the whole rider profile with the shared header fields, and lets the caller attach a
 * verification code after the body is built.
 */
package via.rider.frontend.request.body.account

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.BaseRequestBody
import via.rider.frontend.entity.rider.RiderProfile

/** The whole profile to save; a new phone with the code sent to it. */
class UpdateProfileRequestBody(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    @get:JsonProperty("rider_profile") val riderProfile: RiderProfile
) : BaseRequestBody(whoAmI, cityId, clientInfo) {
    /**
     * This stays null unless it is set after construction. Unlike supportedFeatures, it has no
     * NON_NULL rule.
     */
    @get:JsonProperty("verification_code")
    var verificationCode: String? = null
}
