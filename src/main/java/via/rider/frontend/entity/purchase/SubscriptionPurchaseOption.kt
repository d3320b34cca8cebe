package via.rider.frontend.entity.purchase

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** A ride subscription (pass) on sale: its price, texts, colour and header image. */
@JsonIgnoreProperties(ignoreUnknown = true)
class SubscriptionPurchaseOption @JsonCreator constructor(
    @get:JsonProperty("id") @param:JsonProperty("id") val id: Long?,
    @get:JsonProperty("amount_to_pay_in_cents") @param:JsonProperty("amount_to_pay_in_cents") val amountToPayInCents: Long?,
    @get:JsonProperty("option_explanation") @param:JsonProperty("option_explanation") val optionExplanation: String?,
    @get:JsonProperty("option_body") @param:JsonProperty("option_body") val optionBody: String?,
    @get:JsonProperty("option_body_new") @param:JsonProperty("option_body_new") val optionBodyNew: String?,
    @get:JsonProperty("includes_tax") @param:JsonProperty("includes_tax") val includesTax: Boolean?,
    @get:JsonProperty("currency") @param:JsonProperty("currency") val currency: String?,
    @get:JsonProperty("color") @param:JsonProperty("color") val color: String?,
    @get:JsonProperty("header_image_url") @param:JsonProperty("header_image_url") val headerImageUrl: String?
) : Serializable
