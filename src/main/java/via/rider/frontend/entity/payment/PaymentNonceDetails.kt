package via.rider.frontend.entity.payment

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** A one-time payment token from a payment provider, and the kind of method it pays with. */
data class PaymentNonceDetails @JsonCreator constructor(
    @get:JsonProperty("nonce") @param:JsonProperty("nonce") val nonce: String?,
    @get:JsonProperty("payment_method_type") @param:JsonProperty("payment_method_type") val paymentMethodType: PaymentMethodType?
)
