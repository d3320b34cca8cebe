package via.rider.frontend.request.body

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.payment.PaymentData
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.frontend.entity.payment.PaymentProviderType
import via.rider.frontend.entity.purchase.PaymentAction

/**
 * Asks the server for what a payment provider needs before [paymentAction]: the client's provider
 * and its data, the method type, a nonce already made and the amount (in cents, as text).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class PaymentClientDataRequest(
    whosAsking: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    @get:JsonProperty("client_payment_provider") val clientPaymentProvider: PaymentProviderType?,
    @get:JsonProperty("payment_provider") val paymentProvider: String?,
    @get:JsonProperty("payment_data") val paymentData: PaymentData?,
    @get:JsonProperty("payment_action") val paymentAction: PaymentAction?,
    @get:JsonProperty("nonce") val nonce: String?,
    @get:JsonProperty("amount") val amount: String?,
    @get:JsonProperty("payment_method_type") val paymentMethodType: PaymentMethodType?,
    @get:JsonProperty("extra_details") val extraDetails: Map<String, Int>?
) : BaseRequestBody(whosAsking, cityId, clientInfo)
