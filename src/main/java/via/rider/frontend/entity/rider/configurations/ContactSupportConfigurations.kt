/*
 * Groups contact-support data from JSON: a header text, one support items object and a list of
 * legal items.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.frontend.entity.support.account.ContactSupportItems
import via.rider.frontend.entity.support.account.ContactSupportLegalItems

/**
 * All three fields are nullable, so callers must handle null for each.
 */
data class ContactSupportConfigurations(
    @JsonProperty("header") val header: String?,
    @JsonProperty("contact_support_items") val contactSupportItems : ContactSupportItems?,
    @JsonProperty("legal_items") val legalItems : List<ContactSupportLegalItems>?
)
