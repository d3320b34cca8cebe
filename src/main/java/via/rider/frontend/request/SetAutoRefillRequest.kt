/*
 * Switches automatic refill with a SetAutoRefillRequestBody that holds the on/off flag and
 * optional payment nonce details next to the rider, city and client details. The constructor takes
 * autoRefill before clientInfo, but the body gets the client details first. @JvmOverloads lets
 * Java callers drop the listeners.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.payment.PaymentNonceDetails
import via.rider.frontend.request.body.payment.SetAutoRefillRequestBody
import via.rider.frontend.response.SetAutoRefillResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Turns automatic ride-credit refill on or off. */
class SetAutoRefillRequest @JvmOverloads constructor(
    whoAmI: WhoAmI?,
    cityId: Long?,
    autoRefill: Boolean,
    clientInfo: ClientInfo?,
    nonceDetails: PaymentNonceDetails?,
    responseListener: ResponseListener<SetAutoRefillResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<SetAutoRefillResponse, SetAutoRefillRequestBody>(
    SetAutoRefillRequestBody(whoAmI, cityId, clientInfo, autoRefill, nonceDetails), responseListener, errorListener
) {
    /**
     * autoRefill is a non-nullable Boolean, so the body always states on or off.
     */
    override fun getCall(): Call<SetAutoRefillResponse> = viaApi.setAutoRefill(requestBody)
}
