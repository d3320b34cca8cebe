/*
 * Requests the support actions list from the rider API. The constructor packs the caller's
 * identity, city id and client info into an AccountRequestBody and hands it to the base request as
 * the body. getCall then sends the inherited requestBody through viaApi.
 */
package via.rider.frontend.request.support

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.request.body.account.AccountRequestBody
import via.rider.frontend.response.GetSupportActionsListResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Asks for the help-centre actions the server offers the rider. */
class GetSupportActionsListRequest(
    whosAsking: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    responseListener: ResponseListener<GetSupportActionsListResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<GetSupportActionsListResponse, AccountRequestBody>(
    AccountRequestBody(whosAsking, cityId, clientInfo), responseListener, errorListener
) {
    /**
     * Sends the inherited requestBody, so any of identity, city id or client info may go out as
     * null.
     */
    override fun getCall(): Call<GetSupportActionsListResponse> = viaApi.getSupportActionsList(requestBody)
}
