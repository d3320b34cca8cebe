/*
 * Wraps the add-payment-method call: the constructor puts identity, city, client details,
 * paymentMethod and personaId into an AddPaymentMethodRequestBody. getCall passes that body to
 * viaApi.addPaymentMethod, and the answer is read as an AddEditCreditCardResponse. personaId may
 * be null. @JvmOverloads lets Java callers drop the trailing listeners.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.payment.PaymentMethodForInit
import via.rider.frontend.request.body.payment.AddPaymentMethodRequestBody
import via.rider.frontend.response.AddEditCreditCardResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Adds [paymentMethod] to the rider's account, for the persona [personaId] when given. */
class AddCreditCardRequest @JvmOverloads constructor(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    paymentMethod: PaymentMethodForInit?,
    personaId: Long?,
    responseListener: ResponseListener<AddEditCreditCardResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<AddEditCreditCardResponse, AddPaymentMethodRequestBody>(
    AddPaymentMethodRequestBody(whoAmI, cityId, clientInfo, paymentMethod, personaId), responseListener, errorListener
) {
    /**
     * Builds a new Retrofit call from the body fixed at construction.
     */
    override fun getCall(): Call<AddEditCreditCardResponse> = viaApi.addPaymentMethod(requestBody)
}
