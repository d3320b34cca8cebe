/*
 * Reports an app event of a given type, with its info, to the server. The constructor wraps both
 * with identity, city and client details in a SendAppEventRequestBody for RiderBaseRequest.
 * getCall passes that body to viaApi.sendAppEvent.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.SendAppEventRequestBody
import via.rider.frontend.response.SendAppEventResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * eventType and eventInfo are non-null, unlike the identity fields, so every event carries both.
 * The two listeners default to null and come last, so positional callers can simply drop them.
 */
class SendAppEventRequest(whosAsking: WhoAmI?, cityId: Long?, clientInfo: ClientInfo?,
                          eventType: String, eventInfo: SendAppEventInfo, responseListener: ResponseListener<SendAppEventResponse>? = null,
                          errorListener: ErrorListener? = null) :
        RiderBaseRequest<SendAppEventResponse, SendAppEventRequestBody>(
                SendAppEventRequestBody(whosAsking, cityId, clientInfo, eventType, eventInfo), responseListener, errorListener) {

    override fun getCall(): Call<SendAppEventResponse> {
        return viaApi.sendAppEvent(requestBody)
    }
}
