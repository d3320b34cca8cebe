/*
 * Saves the rider profile with an UpdateProfileRequestBody built from the rider, city and client
 * details plus the non-nullable RiderProfile. The constructor takes riderProfile before
 * clientInfo, while the body gets the client details first.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.account.UpdateProfileRequestBody
import via.rider.frontend.response.UpdateProfileResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.frontend.entity.rider.RiderProfile

/** Saves the rider's whole profile. */
class UpdateProfileRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    riderProfile: RiderProfile,
    clientInfo: ClientInfo?,
    responseListener: ResponseListener<UpdateProfileResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<UpdateProfileResponse, UpdateProfileRequestBody>(
    UpdateProfileRequestBody(whoAmI, cityId, clientInfo, riderProfile), responseListener, errorListener
) {
    /**
     * Both listeners default to null, so a caller may send the request without either.
     */
    override fun getCall(): Call<UpdateProfileResponse> = viaApi.updateProfile(requestBody)
}
