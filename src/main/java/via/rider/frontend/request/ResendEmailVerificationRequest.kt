/*
 * Requests another verification email with an AccountRequestBody that carries only the rider, city
 * and client details. The body and the optional listeners go to RiderBaseRequest.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.account.AccountRequestBody
import via.rider.frontend.response.ResendEmailVerificationResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener


/** Sends the email verification mail again. */
class ResendEmailVerificationRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    responseListener: ResponseListener<ResendEmailVerificationResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<ResendEmailVerificationResponse, AccountRequestBody>(
    AccountRequestBody(whoAmI, cityId, clientInfo), responseListener, errorListener
) {
    /**
     * No email address travels in this request, and the answer is a
     * ResendEmailVerificationResponse.
     */
    override fun getCall(): Call<ResendEmailVerificationResponse> = viaApi.resendEmailVerification(requestBody)
}
