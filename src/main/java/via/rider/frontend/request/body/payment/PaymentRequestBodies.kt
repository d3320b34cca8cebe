package via.rider.frontend.request.body.payment

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.payment.PaymentMethodForInit
import via.rider.frontend.entity.payment.PaymentNonceDetails
import via.rider.frontend.request.body.BaseRequestBody

/** Adds a payment method to the rider's account, optionally for one persona (profile). */
class AddPaymentMethodRequestBody(
    whosAsking: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    @get:JsonProperty("payment_method") val paymentMethod: PaymentMethodForInit?,
    @get:JsonProperty("persona_id") @get:JsonInclude(JsonInclude.Include.NON_NULL) val personaId: Long?
) : BaseRequestBody(whosAsking, cityId, clientInfo)

/** Replaces a saved payment method (the card with [paymentMethodId]) by a new one. */
class UpdatePaymentMethodRequestBody(
    whosAsking: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    @get:JsonProperty("payment_method_id") val paymentMethodId: Long?,
    @get:JsonProperty("payment_method") val paymentMethod: PaymentMethodForInit?
) : BaseRequestBody(whosAsking, cityId, clientInfo)

/** Buys the ride-credit option [purchaseOptionId], paying with [nonceDetails] or the default method. */
class MakePurchaseRequestBody(
    whosAsking: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    @get:JsonProperty("purchase_option_id") val purchaseOptionId: Long?,
    @get:JsonProperty("ride_id") @get:JsonInclude(JsonInclude.Include.NON_NULL) val rideId: Long?,
    @get:JsonProperty("nonce_details") @get:JsonInclude(JsonInclude.Include.NON_NULL) val nonceDetails: PaymentNonceDetails?
) : BaseRequestBody(whosAsking, cityId, clientInfo)

/** Turns automatic ride-credit refill on or off. */
class SetAutoRefillRequestBody(
    whosAsking: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    @get:JsonProperty("auto_refill") val autoRefill: Boolean,
    @get:JsonProperty("nonce_details") @get:JsonInclude(JsonInclude.Include.NON_NULL) val nonceDetails: PaymentNonceDetails?
) : BaseRequestBody(whosAsking, cityId, clientInfo)

/** Asks for the address of a web verification page at [stage], in [locale], with optional extras. */
class WebVerificationDetailsRequestBody(
    whosAsking: WhoAmI?,
    cityId: Long?,
    clientInfo: ClientInfo?,
    @get:JsonProperty("env") @get:JsonInclude(JsonInclude.Include.NON_NULL) val env: String?,
    @get:JsonProperty("stage") val stage: String?,
    @get:JsonProperty("locale") val locale: String?,
    @get:JsonProperty("extra_details") @get:JsonInclude(JsonInclude.Include.NON_NULL) val extraDetails: Map<String, Any?>?
) : BaseRequestBody(whosAsking, cityId, clientInfo)
