/*
 * Wraps the payment client-data fetch: the caller builds the PaymentClientDataRequest body, and
 * getCall sends it unchanged through viaApi.getPaymentClientData. Despite its name,
 * PaymentClientDataRequest is the body here, not another request. @JvmOverloads lets Java callers
 * omit the listeners.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.request.body.PaymentClientDataRequest
import via.rider.frontend.response.PaymentClientDataResponse
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/** Fetches what the payment provider needs before a payment (see [PaymentClientDataRequest]). */
class PaymentClientDataFetchRequest @JvmOverloads constructor(
    body: PaymentClientDataRequest,
    responseListener: ResponseListener<PaymentClientDataResponse>? = null,
    errorListener: ErrorListener? = null
) : RiderBaseRequest<PaymentClientDataResponse, PaymentClientDataRequest>(body, responseListener, errorListener) {
    override fun getCall(): Call<PaymentClientDataResponse> = viaApi.getPaymentClientData(requestBody)
}
