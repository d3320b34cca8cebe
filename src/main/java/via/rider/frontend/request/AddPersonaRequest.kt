/*
 * Wraps the add-persona call: the constructor builds a PersonaRequestBody from identity, city,
 * client details and personaInfo, and getCall hands it to viaApi.addPersona. personaInfo is the
 * one argument typed non-null, so Kotlin callers must supply it. With no @JvmOverloads, Java
 * callers pass every argument, listeners included.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.account.PersonaRequestBody
import via.rider.frontend.response.AddPersonaResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.frontend.entity.person.PersonaInfo

/** Adds a business profile (persona). */
class AddPersonaRequest(
    whoAmI: WhoAmI?,
    personaInfo: PersonaInfo,
    cityId: Long?,
    clientInfo: ClientInfo?,
    responseListener: ResponseListener<AddPersonaResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<AddPersonaResponse, PersonaRequestBody>(
    PersonaRequestBody(whoAmI, cityId, clientInfo, personaInfo), responseListener, errorListener
) {
    override fun getCall(): Call<AddPersonaResponse> = viaApi.addPersona(requestBody)
}
