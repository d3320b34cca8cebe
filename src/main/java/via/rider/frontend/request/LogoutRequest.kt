/*
 * Wraps the logout call: the body is an AccountRequestBody of just identity, city and client
 * details, and getCall sends it through viaApi.logout. Nothing stored on the device is cleared
 * here; this class only builds the call.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.account.AccountRequestBody
import via.rider.frontend.response.LogoutResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Closes the rider's session on the server; the body holds only the shared fields. */
class LogoutRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    responseListener: ResponseListener<LogoutResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<LogoutResponse, AccountRequestBody>(
    AccountRequestBody(whoAmI, cityId, clientInfo), responseListener, errorListener
) {
    override fun getCall(): Call<LogoutResponse> = viaApi.logout(requestBody)
}
