package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.verification.EmailVerificationDetails
import via.rider.frontend.entity.payment.PaymentMethodDetails
import via.rider.frontend.entity.purchase.Subscription
import java.io.Serializable

/**
 * The rider's account as the server holds it: the profile, whether the account is activated, the
 * ride-credit balance and the email verification state. Profile and verification state are
 * replaced in place after an update or a resent verification email.
 */
class RiderAccount @JsonCreator constructor(
    @get:JsonProperty("rider_profile") @param:JsonProperty("rider_profile")
    @set:JsonProperty("rider_profile")
    var riderProfile: RiderProfile?,
    @get:JsonProperty("activated") @param:JsonProperty("activated") val activated: Boolean?,
    @get:JsonProperty("account_balance") @param:JsonProperty("account_balance") val accountBalance: AccountBalance?,
    @get:JsonProperty("email_verification_state") @param:JsonProperty("email_verification_state")
    @set:JsonProperty("email_verification_state")
    var emailVerificationState: EmailVerificationDetails?
) : Serializable {
    /** The payment methods the rider holds. */
    @get:JsonProperty("payment_method_details")
    @set:JsonProperty("payment_method_details")
    var paymentMethodDetails: List<PaymentMethodDetails>? = null

    /** The ride pass the rider holds, if any. */
    @get:JsonProperty("active_subscription")
    @set:JsonProperty("active_subscription")
    var activeSubscription: Subscription? = null
}
