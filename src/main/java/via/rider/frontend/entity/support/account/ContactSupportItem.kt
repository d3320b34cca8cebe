/*
 * Describes one contact support channel read from JSON, with its type, label, icon and option
 * lists.
 */
package via.rider.frontend.entity.support.account

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Type and validOptions are var, so unlike the other fields they can be reassigned after
 * deserialization.
 */
data class ContactSupportItem(
    @JsonProperty("type") var type: ContactSupportType?,
    @JsonProperty("label") val label: String?,
    @JsonProperty("icon_url") val iconUrl: String?,
    @JsonProperty("show_additional_default_support_options") val showDefault: Boolean,
    @JsonProperty("options") val options: List<ContactSupportItemOption>?,
    @JsonProperty("valid_options") var validOptions: List<ContactSupportItemOption>?
)
