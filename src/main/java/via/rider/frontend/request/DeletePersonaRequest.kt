/*
 * Wraps the delete-persona call: personaId, typed non-null here, goes with identity, city and
 * client details into a PersonaIdRequestBody, the same body ChoosePersonaRequest builds. getCall
 * sends it through viaApi.deletePersona. Java callers must pass every argument, listeners
 * included.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.account.PersonaIdRequestBody
import via.rider.frontend.response.DeletePersonaResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener


/** Deletes a business profile (persona). */
class DeletePersonaRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    personaId: Long,
    responseListener: ResponseListener<DeletePersonaResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<DeletePersonaResponse, PersonaIdRequestBody>(
    PersonaIdRequestBody(whoAmI, cityId, clientInfo, personaId), responseListener, errorListener
) {
    override fun getCall(): Call<DeletePersonaResponse> = viaApi.deletePersona(requestBody)
}
