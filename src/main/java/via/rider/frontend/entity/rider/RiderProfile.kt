package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.person.ContactDetails
import via.rider.frontend.entity.person.PersonName
import via.rider.frontend.entity.rider.configurations.HiddenAccountFields
import java.io.Serializable

/**
 * The rider's own details: name and contact, whether rides must come with a wheelchair-accessible
 * vehicle, and, from the server, which account fields are locked or hidden and the text beside the
 * mailing-list toggle. The whole profile is sent back by UpdateProfileRequest.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class RiderProfile @JsonCreator constructor(
    @get:JsonProperty("name") @param:JsonProperty("name") val name: PersonName?,
    @get:JsonProperty("contact") @param:JsonProperty("contact") val contact: ContactDetails?
) : Serializable {
    @get:JsonProperty("wav_required")
    @set:JsonProperty("wav_required")
    var wavRequired: Boolean? = null

    @get:JsonProperty("disabled_account_fields")
    @set:JsonProperty("disabled_account_fields")
    var disabledAccountFields: List<DisabledAccountFields>? = null

    @get:JsonProperty("hidden_account_fields")
    @set:JsonProperty("hidden_account_fields")
    var hiddenAccountFields: List<HiddenAccountFields>? = null

    @get:JsonProperty("marketing_toggle_text")
    @set:JsonProperty("marketing_toggle_text")
    var marketingToggleText: String? = null
}
