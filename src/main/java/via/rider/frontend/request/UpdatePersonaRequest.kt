/*
 * Updates one profile (persona) with a PersonaRequestBody that holds the PersonaInfo and optional
 * payment nonce details next to the rider, city and client details. personaInfo is the only
 * non-nullable argument, so every body carries persona info. The body and the optional listeners
 * go to RiderBaseRequest.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.account.PersonaRequestBody
import via.rider.frontend.response.UpdatePersonaResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.frontend.entity.person.PersonaInfo
import via.rider.frontend.entity.payment.PaymentNonceDetails

/** Changes a profile's (persona's) email or card. */
class UpdatePersonaRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    personaInfo: PersonaInfo,
    nonceDetails: PaymentNonceDetails?,
    responseListener: ResponseListener<UpdatePersonaResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<UpdatePersonaResponse, PersonaRequestBody>(
    PersonaRequestBody(whoAmI, cityId, clientInfo, personaInfo, nonceDetails), responseListener, errorListener
) {
    /**
     * Sent to updatePersona exactly as built.
     */
    override fun getCall(): Call<UpdatePersonaResponse> = viaApi.updatePersona(requestBody)
}
