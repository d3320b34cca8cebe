/*
 * Checks a phone number for the rider. The number and its PhoneDetails go into a
 * PhoneValidationRequestBody next to the rider, city and client details, and getCall sends that
 * body to validatePhone. There is no @JvmOverloads, so Java callers must pass every argument, the
 * listeners included.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.account.PhoneValidationRequestBody
import via.rider.frontend.response.NewPhoneValidResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.frontend.entity.person.PhoneDetails

/** Checks a new phone number for the logged-in rider. */
class PhoneValidationRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    phone: String?,
    phoneDetails: PhoneDetails?,
    responseListener: ResponseListener<NewPhoneValidResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<NewPhoneValidResponse, PhoneValidationRequestBody>(
    PhoneValidationRequestBody(whoAmI, cityId, clientInfo, phone, phoneDetails), responseListener, errorListener
) {
    /**
     * Both phone and phoneDetails may be null here, and the body is sent exactly as the
     * constructor built it.
     */
    override fun getCall(): Call<NewPhoneValidResponse> = viaApi.validatePhone(requestBody)
}
