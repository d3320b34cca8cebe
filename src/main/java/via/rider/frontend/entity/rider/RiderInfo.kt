package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.payment.PaymentMethodForInit
import via.rider.frontend.entity.person.ContactDetails
import via.rider.frontend.entity.person.PersonName

/**
 * What sign-up sends to create the account: name, contact, password, optional codes and photo,
 * the outside login it came from, the accepted agreements and the extra sign-up form fields. Serializable, so
 * it travels to the verification code screen.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class RiderInfo @JsonCreator constructor(
    @get:JsonProperty("name") @param:JsonProperty("name") val name: PersonName?,
    @get:JsonProperty("contact") @param:JsonProperty("contact") val contact: ContactDetails?,
    @get:JsonProperty("password") @param:JsonProperty("password") val password: String?,
    @get:JsonProperty("promo_code") @param:JsonProperty("promo_code") val promoCode: String?,
    @get:JsonProperty("referral_code") @param:JsonProperty("referral_code") val referralCode: String?,
    @get:JsonProperty("photo_url") @param:JsonProperty("photo_url") val photoUrl: String?,
    @get:JsonProperty("verification_code") @param:JsonProperty("verification_code") val verificationCode: String?,
    @get:JsonProperty("external_login_details") @param:JsonProperty("external_login_details")
    val externalLoginDetails: ExternalLoginDetails?,
    @get:JsonProperty("agreement_ids") @param:JsonProperty("agreement_ids") val agreementIds: List<String>?,
    @get:JsonProperty("form_data") @param:JsonProperty("form_data") val formData: Map<String, String>?
) : java.io.Serializable {
    /** The card or payment method the new account starts with, when the rider gave one. */
    @get:JsonProperty("payment_method") @set:JsonProperty("payment_method")
    var paymentMethodForInit: PaymentMethodForInit? = null
}
