package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.payment.PaymentMethodInfo
import via.rider.infra.frontend.response.BaseResponse

/** The payment methods the rider may add in this city, in the server's order. */
@JsonIgnoreProperties(ignoreUnknown = true)
class GetAvailablePaymentMethodsResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @get:JsonProperty("available_payment_methods") @param:JsonProperty("available_payment_methods")
    val availablePaymentMethodsDetails: List<PaymentMethodInfo>?
) : BaseResponse(uuid)
