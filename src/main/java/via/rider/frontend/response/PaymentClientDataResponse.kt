package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.payment.PaymentClientDataResult
import via.rider.infra.frontend.response.BaseResponse

/** The client data a payment provider needs before a payment. */
@JsonIgnoreProperties(ignoreUnknown = true)
class PaymentClientDataResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @get:JsonProperty("payment_client_data") @param:JsonProperty("payment_client_data")
    val paymentClientDataResult: PaymentClientDataResult?
) : BaseResponse(uuid)
