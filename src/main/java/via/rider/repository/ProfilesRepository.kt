/*
 * Switches the rider to another persona. Analytics are recorded first, and then a
 * ChoosePersonaRequest is sent. On success the returned personas are stored in the application's
 * response manager and login analytics is notified before the caller's listener gets the response.
 * Errors are passed straight through.
 */
package via.rider.repository

import via.rider.ViaRiderApplication
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.person.PersonaInfo
import via.rider.frontend.request.ChoosePersonaRequest
import via.rider.frontend.response.ChoosePersonaResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.managers.HeartBeatManager
import via.rider.util.LoginAnalytics
import via.rider.util.ProfileUtils

class ProfilesRepository {

    @Suppress("LongParameterList")
    fun changePersona(
        credentials: WhoAmI, sessionId: Long,
        clientDetails: ClientInfo,
        info: PersonaInfo?,
        chosenPersona: PersonaInfo,
        accessFromScreen: AccessFromScreenEnum,
        responseListener: ResponseListener<ChoosePersonaResponse>,
        errorListener: ErrorListener,
    ) {
        // Tracked before the request is sent, so the change is recorded whether or not it
        // succeeds.
        ProfileUtils.trackPersonaChange(
            info,
            chosenPersona,
            accessFromScreen,
            HeartBeatManager.getInstance().getLastHeartBeatResponse()
        )

        ChoosePersonaRequest(
            credentials,
            sessionId,
            clientDetails,
            chosenPersona.personaId,
            { choosePersonaResponse ->
                ViaRiderApplication.getInstance().responseManager2.setPersonas(choosePersonaResponse.personas)
                LoginAnalytics.onPersonasUpdated()
                // Runs last, after the personas are stored, so the listener sees the updated list.
                responseListener.onResponse(choosePersonaResponse)
            },
            { errorListener.onErrorResponse(it) }
        ).send()
    }
}
