/*
 * Groups the email and the call contact support details, either of which may be null.
 */
package via.rider.frontend.entity.support.account

import com.fasterxml.jackson.annotation.JsonProperty

data class ContactSupportItems(
    @JsonProperty("email_contact_support_details") val emailDetails: ContactSupportItem?,
    @JsonProperty("call_contact_support_details") val callDetails: ContactSupportItem?
)
