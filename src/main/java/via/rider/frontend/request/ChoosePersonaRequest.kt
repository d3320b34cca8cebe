/*
 * Wraps the choose-persona call: personaId goes with identity, city and client details into a
 * PersonaIdRequestBody, and getCall sends it through viaApi.choosePersona. DeletePersonaRequest
 * uses the same body type, but here personaId is nullable, unlike there.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.account.PersonaIdRequestBody
import via.rider.frontend.response.ChoosePersonaResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener


/** Makes a profile (persona) the one rides are charged to. */
class ChoosePersonaRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    personaId: Long?,
    responseListener: ResponseListener<ChoosePersonaResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<ChoosePersonaResponse, PersonaIdRequestBody>(
    PersonaIdRequestBody(whoAmI, cityId, clientInfo, personaId), responseListener, errorListener
) {
    override fun getCall(): Call<ChoosePersonaResponse> = viaApi.choosePersona(requestBody)
}
