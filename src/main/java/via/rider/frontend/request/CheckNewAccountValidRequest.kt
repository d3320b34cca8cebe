/*
 * Wraps the sign-up validation call. The constructor packs contact details, password, name,
 * external login details, the overrideBlockSignup flag, agreementIds and signUpType into a
 * CheckNewAccountValidRequestBody, which getCall sends through viaApi.checkNewAccountValid. The
 * identity slot is always null. signUpType comes last, after the listeners, so Kotlin callers set
 * it by name.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.account.CheckNewAccountValidRequestBody
import via.rider.frontend.response.CheckNewAccountValidResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.frontend.entity.person.ContactDetails
import via.rider.frontend.entity.person.PersonName
import via.rider.frontend.entity.rider.ExternalLoginDetails

/** Checks sign-up details (email, phone, name) before the account is made. */
class CheckNewAccountValidRequest(
    contact: ContactDetails,
    password: String?,
    name: PersonName,
    clientInfo: ClientInfo?,
    cityId: Long?,
    externalLoginDetails: ExternalLoginDetails?,
    overrideBlockSignup: Boolean,
    agreementIds: List<String>?,
    responseListener: ResponseListener<CheckNewAccountValidResponse>? = null,
    errorListener: ErrorListener? = null,
    signUpType: String? = null
) : RiderBaseRequest<CheckNewAccountValidResponse, CheckNewAccountValidRequestBody>(
    CheckNewAccountValidRequestBody(null, cityId, clientInfo, contact, password, name, externalLoginDetails, overrideBlockSignup, agreementIds, signUpType), responseListener, errorListener
) {
    /**
     * Sends the body as built; no field is checked here.
     */
    override fun getCall(): Call<CheckNewAccountValidResponse> = viaApi.checkNewAccountValid(requestBody)
}
