/*
 * Updates a saved payment method. The id of the method to change and its new details, as a
 * PaymentMethodForInit, go into an UpdatePaymentMethodRequestBody with the rider, city and client
 * details. The call goes to updatePaymentMethod and is answered with an AddEditCreditCardResponse.
 * @JvmOverloads lets Java callers drop the trailing listeners.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.payment.PaymentMethodForInit
import via.rider.frontend.request.body.payment.UpdatePaymentMethodRequestBody
import via.rider.frontend.response.AddEditCreditCardResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Replaces the saved payment method [paymentMethodId] by [paymentMethod]. */
class UpdateCreditCardRequest @JvmOverloads constructor(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    paymentMethodId: Long?,
    paymentMethod: PaymentMethodForInit?,
    responseListener: ResponseListener<AddEditCreditCardResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<AddEditCreditCardResponse, UpdatePaymentMethodRequestBody>(
    UpdatePaymentMethodRequestBody(whoAmI, cityId, clientInfo, paymentMethodId, paymentMethod), responseListener, errorListener
) {
    /**
     * Both the id and the new details may be null here, and the body is sent as built.
     */
    override fun getCall(): Call<AddEditCreditCardResponse> = viaApi.updatePaymentMethod(requestBody)
}
