package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The "login_configurations" block: the external (web) login the city offers, by its key in the
 * configuration's "integrations", and the Google web client key for Google sign-in. Unknown keys
 * are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class LoginConfigurations(
    @JsonProperty("web_login_integration") @get:JsonProperty("web_login_integration") val webLoginIntegration: String? = null,
    @JsonProperty("web_client_key") @get:JsonProperty("web_client_key") val webClientKey: String? = null
)
