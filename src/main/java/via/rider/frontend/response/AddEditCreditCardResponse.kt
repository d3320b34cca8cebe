package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.creditcard.ViewableCardDetails
import via.rider.frontend.entity.payment.PaymentMethodDetails
import via.rider.infra.frontend.response.BaseResponse
import java.io.Serializable

/** The payment method as saved after adding or editing it, and an optional message. */
@JsonIgnoreProperties(ignoreUnknown = true)
class AddEditCreditCardResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @get:JsonProperty("credit_card") @param:JsonProperty("credit_card") val creditCard: ViewableCardDetails?,
    @get:JsonProperty("payment_method_details") @param:JsonProperty("payment_method_details")
    val paymentMethodDetails: PaymentMethodDetails?,
    @get:JsonProperty("message") @param:JsonProperty("message") val message: String?
) : BaseResponse(uuid), Serializable
