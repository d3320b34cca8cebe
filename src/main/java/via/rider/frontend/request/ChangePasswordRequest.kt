/*
 * Wraps the change-password call: both passwords go into a ChangePasswordRequestBody together with
 * identity, city and client details, and getCall sends it through viaApi.changePassword. The
 * passwords are typed non-null, so Kotlin callers cannot leave them out.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.account.ChangePasswordRequestBody
import via.rider.frontend.response.ChangePasswordResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Changes the rider's password; the answer carries the new identity to store. */
class ChangePasswordRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    currentPassword: String,
    newPassword: String,
    clientInfo: ClientInfo?,
    responseListener: ResponseListener<ChangePasswordResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<ChangePasswordResponse, ChangePasswordRequestBody>(
    ChangePasswordRequestBody(whoAmI, cityId, clientInfo, currentPassword, newPassword), responseListener, errorListener
) {
    override fun getCall(): Call<ChangePasswordResponse> = viaApi.changePassword(requestBody)
}
