/*
 * Requests deletion of the rider's account. It carries only identity, city and client details,
 * packed into a plain AccountRequestBody, and getCall hands that body to viaApi.deleteAccount. Any
 * outcome goes to the optional listeners held by RiderBaseRequest.
 */
package via.rider.frontend.request.account

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.RiderBaseRequest
import via.rider.frontend.request.body.account.AccountRequestBody
import via.rider.frontend.response.account.DeleteAccountResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * Both listeners default to null, so the request can be built without observing its result.
 */
class DeleteAccountRequest(
        whosAsking: WhoAmI?,
        cityId: Long?,
        clientInfo: ClientInfo?,
        responseListener: ResponseListener<DeleteAccountResponse>? = null,
        errorListener: ErrorListener? = null
) : RiderBaseRequest<DeleteAccountResponse, AccountRequestBody>(
        AccountRequestBody(whosAsking, cityId, clientInfo), responseListener,
        errorListener
) {
    override fun getCall(): Call<DeleteAccountResponse> {
        return viaApi.deleteAccount(requestBody)
    }
}
