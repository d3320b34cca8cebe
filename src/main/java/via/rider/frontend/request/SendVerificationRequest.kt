/*
 * Asks the server to send a verification code. The constructor takes the phone number, country
 * code and verification type before cityId and clientInfo, while the body receives whoAmI, cityId
 * and clientInfo first. signUpType comes last and defaults to null.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.account.SendVerificationRequestBody
import via.rider.frontend.response.VerificationResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.frontend.entity.verification.VerificationType

/** Sends a verification code to a phone number (at sign-up nobody is asking yet). */
class SendVerificationRequest(
    whoAmI: WhoAmI?,
    phoneNumber: String?,
    countryPhoneCode: String?,
    verificationType: VerificationType,
    cityId: Long?,
    clientInfo: ClientInfo?,
    responseListener: ResponseListener<VerificationResponse>? = null,
    errorListener: ErrorListener? = null,
    signUpType: String? = null
) : RiderBaseRequest<VerificationResponse, SendVerificationRequestBody>(
    SendVerificationRequestBody(whoAmI, cityId, clientInfo, phoneNumber, countryPhoneCode, verificationType, signUpType), responseListener, errorListener
) {
    /**
     * verificationType is the only required argument, and the phone fields may be null.
     */
    override fun getCall(): Call<VerificationResponse> = viaApi.sendVerification(requestBody)
}
