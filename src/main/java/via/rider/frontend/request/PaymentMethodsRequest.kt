/*
 * Sends the rider, city and client details as a plain BaseRequestBody to ask which payment methods
 * can be added. The constructor hands the body and the optional listeners to RiderBaseRequest, and
 * @JvmOverloads gives Java callers overloads that drop the trailing listeners.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.body.BaseRequestBody
import via.rider.frontend.response.GetAvailablePaymentMethodsResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Asks which payment methods the rider may add in the city. */
class PaymentMethodsRequest @JvmOverloads constructor(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    responseListener: ResponseListener<GetAvailablePaymentMethodsResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<GetAvailablePaymentMethodsResponse, BaseRequestBody>(
    BaseRequestBody(whoAmI, cityId, clientInfo), responseListener, errorListener
) {
    /**
     * Reads the body that the base constructor stored; nothing beyond the base fields is sent.
     */
    override fun getCall(): Call<GetAvailablePaymentMethodsResponse> = viaApi.getAvailablePaymentMethods(requestBody)
}
