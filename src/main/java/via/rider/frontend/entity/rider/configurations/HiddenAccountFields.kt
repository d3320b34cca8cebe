package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * An account field that the sign-up or profile form hides, named by its key ("first_name",
 * "last_name", "email", "phone", "password"); other keys are ignored by the forms.
 */
data class HiddenAccountFields(
    @JsonProperty("key") @get:JsonProperty("key") val key: String?
)
