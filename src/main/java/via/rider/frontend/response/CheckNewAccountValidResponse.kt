package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.payment.BillingType
import via.rider.infra.frontend.entity.InfraWebVerificationState
import via.rider.infra.frontend.response.BaseResponse

/**
 * The sign-up details may be used: whether the phone must be verified by SMS, the texts shown above
 * and below the card form, and the card processor's public key.
 */
class CheckNewAccountValidResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @get:JsonProperty("should_verify_phone") @param:JsonProperty("should_verify_phone") val isShouldVerifyPhone: Boolean,
    @get:JsonProperty("above_credit_card_text") @param:JsonProperty("above_credit_card_text") val aboveCreditCardText: String?,
    @get:JsonProperty("below_credit_card_text") @param:JsonProperty("below_credit_card_text") val belowCreditCardText: String?,
    @get:JsonProperty("braintree_public_key") @param:JsonProperty("braintree_public_key") val braintreePublicKey: String?
) : BaseResponse(uuid) {
    /** How the new account is billed; NONE when no payment method is asked for. */
    @get:JsonProperty("billing_type")
    @set:JsonProperty("billing_type")
    var billingType: BillingType? = null

    /** The web verification to open before the account is made, if the server asks for one. */
    @get:JsonProperty("web_view_state")
    @set:JsonProperty("web_view_state")
    var webViewState: InfraWebVerificationState? = null
}
