package via.rider.frontend.entity.payment

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * A nonce from the payment provider with the kind of payment method it was made for, sent as
 * "nonce_details".
 */
data class PaymentNonceDetails(
    @JsonProperty("nonce") @get:JsonProperty("nonce") val nonce: String?,
    @JsonProperty("payment_method_type") @get:JsonProperty("payment_method_type") val paymentMethodType: PaymentMethodType?
) : Serializable
