/*
 * Buys a subscription option. The option id goes into a MakePurchaseRequestBody with the rider,
 * city and client details, and the body's last two arguments are always null here. Both listeners
 * must be passed, though either may be null.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.payment.MakePurchaseRequestBody
import via.rider.frontend.response.MakePurchaseResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Buys the ride pass [subscriptionOptionId] with the rider's default payment method. */
class PurchaseSubscriptionRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    subscriptionOptionId: Long?,
    clientInfo: ClientInfo?,
    responseListener: ResponseListener<MakePurchaseResponse>?,
    errorListener: ErrorListener?
) : RiderBaseRequest<MakePurchaseResponse, MakePurchaseRequestBody>(
    MakePurchaseRequestBody(whoAmI, cityId, clientInfo, subscriptionOptionId, null, null), responseListener, errorListener
) {
    /**
     * The stored body goes to purchaseSubscription and is answered with a MakePurchaseResponse.
     */
    override fun getCall(): Call<MakePurchaseResponse> = viaApi.purchaseSubscription(requestBody)
}
