package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.payment.BillingType
import java.io.Serializable

/**
 * The rider's ride-credit balance: the amount, the texts the server formats for it (with and
 * without a pass), whether auto-refill is on, and a note shown when several currencies are held.
 */
data class AccountBalance @JsonCreator constructor(
    @get:JsonProperty("balance_ride_credit") @param:JsonProperty("balance_ride_credit") val balanceRideCredit: Double?,
    @get:JsonProperty("balance_as_string") @param:JsonProperty("balance_as_string") val balanceAsString: String?,
    @get:JsonProperty("balance_without_pass_as_string") @param:JsonProperty("balance_without_pass_as_string") val balanceWithoutPassAsString: String?,
    @get:JsonProperty("do_auto_refill") @param:JsonProperty("do_auto_refill") val doAutoRefill: Boolean?,
    @get:JsonProperty("multi_currency_message") @param:JsonProperty("multi_currency_message") val multiCurrencyMessage: String?
) : Serializable {
    /** How the account is billed; NONE when rides need no payment method. */
    @get:JsonProperty("billing_type")
    @set:JsonProperty("billing_type")
    var billingType: BillingType? = null
}
