package via.rider.frontend.entity.purchase

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.payment.PaymentMethodType
import java.io.Serializable

/** Which payment a web verification belongs to: its correlation id, action and method type. */
data class PaymentVerificationInfo(
    @get:JsonProperty("correlation_id") val correlationId: String?,
    @get:JsonProperty("payment_action") val paymentAction: PaymentAction?,
    @get:JsonProperty("payment_method_type") val paymentMethodType: PaymentMethodType?
) : Serializable
