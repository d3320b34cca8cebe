/*
 * Wraps the login call: phone and email go into a new ContactDetails, email first, with its other
 * three fields null. Together with password, city and client details this forms the
 * LoginRequestBody, which getCall sends through viaApi.login. The body takes no identity argument.
 * Either phone or email may be null.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.person.ContactDetails
import via.rider.frontend.request.body.account.LoginRequestBody
import via.rider.frontend.response.LoginResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Logs a rider in by phone (E.164) or email and password; the answer carries the identity to store. */
class LoginRequest(
    phone: String?,
    email: String?,
    password: String,
    clientInfo: ClientInfo?,
    cityId: Long?,
    responseListener: ResponseListener<LoginResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<LoginResponse, LoginRequestBody>(
    LoginRequestBody(cityId, clientInfo, ContactDetails(email, phone, null, null, null), password),
    responseListener, errorListener
) {
    override fun getCall(): Call<LoginResponse> = viaApi.login(requestBody)
}
