/*
 * Wraps the purchase call: purchaseOptionId, rideId and nonceDetails go with identity, city and
 * client details into a MakePurchaseRequestBody, and getCall sends it through viaApi.makePurchase.
 * All three may be null. The constructor puts clientInfo after rideId, but the body takes it
 * third, so keep the orders matched when editing. @JvmOverloads lets Java callers skip the
 * listeners.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.payment.PaymentNonceDetails
import via.rider.frontend.request.body.payment.MakePurchaseRequestBody
import via.rider.frontend.response.MakePurchaseResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Buys the ride-credit option [purchaseOptionId]. */
class MakePurchaseRequest @JvmOverloads constructor(
    whoAmI: WhoAmI?,
    cityId: Long?,
    purchaseOptionId: Long?,
    rideId: Long?,
    clientInfo: ClientInfo?,
    nonceDetails: PaymentNonceDetails?,
    responseListener: ResponseListener<MakePurchaseResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<MakePurchaseResponse, MakePurchaseRequestBody>(
    MakePurchaseRequestBody(whoAmI, cityId, clientInfo, purchaseOptionId, rideId, nonceDetails), responseListener, errorListener
) {
    override fun getCall(): Call<MakePurchaseResponse> = viaApi.makePurchase(requestBody)
}
