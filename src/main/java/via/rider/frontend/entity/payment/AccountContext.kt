package via.rider.frontend.entity.payment

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Provides additional account-related information.
 *
 * @property nonceDetails Nonce details associated with the account.
 * @constructor Creates a new instance of class [AccountContext].
 */
data class AccountContext(
    @get:JsonProperty("nonce_details") val nonceDetails: PaymentNonceDetails?
)
