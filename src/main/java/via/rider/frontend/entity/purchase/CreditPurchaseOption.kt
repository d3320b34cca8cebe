package via.rider.frontend.entity.purchase

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * A ride-credit package on sale: what the rider pays and the credit granted (both in cents, in
 * [currency]), and the text of the confirmation asked before buying it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class CreditPurchaseOption @JsonCreator constructor(
    @get:JsonProperty("id") @param:JsonProperty("id") val id: Long?,
    @get:JsonProperty("amount_to_pay_in_cents") @param:JsonProperty("amount_to_pay_in_cents") val amountToPayInCents: Int,
    @get:JsonProperty("amount_granted_in_cents") @param:JsonProperty("amount_granted_in_cents") val amountGrantedInCents: Int,
    @get:JsonProperty("currency") @param:JsonProperty("currency") val currency: String?,
    @get:JsonProperty("option_confirmation") @param:JsonProperty("option_confirmation") val optionConfirmation: String?
) : Serializable
