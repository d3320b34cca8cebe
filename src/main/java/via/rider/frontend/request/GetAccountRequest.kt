/*
 * Wraps the get-account call: forceRefresh goes with identity, city and client details into a
 * GetAccountRequestBody, and getCall sends it through viaApi.getAccount. forceRefresh is a plain
 * Boolean with no default, so every caller must choose it.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.account.GetAccountRequestBody
import via.rider.frontend.response.GetAccountResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener


/** Fetches the rider's account. */
class GetAccountRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    forceRefresh: Boolean,
    responseListener: ResponseListener<GetAccountResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<GetAccountResponse, GetAccountRequestBody>(
    GetAccountRequestBody(whoAmI, cityId, clientInfo, forceRefresh), responseListener, errorListener
) {
    override fun getCall(): Call<GetAccountResponse> = viaApi.getAccount(requestBody)
}
