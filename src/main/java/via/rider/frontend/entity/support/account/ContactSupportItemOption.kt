/*
 * Describes one support option tied to a sub service, carrying a phone number or email address.
 */
package via.rider.frontend.entity.support.account

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The JSON key email maps to the mail property, and type is var so it can be reassigned.
 */
data class ContactSupportItemOption(
    @JsonProperty("sub_service_name") val subServiceName : String?,
    @JsonProperty("label") val label : String?,
    @JsonProperty("icon_url") val iconUrl : String?,
    @JsonProperty("phone") val phone : String?,
    @JsonProperty("email") val mail : String?,
    @JsonProperty("is_default") val isDefault : Boolean,
    @JsonProperty("type") var type: ContactSupportType?
)
