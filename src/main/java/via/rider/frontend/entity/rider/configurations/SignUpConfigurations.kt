package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * How riders sign up: the sign-up type ("otp" or "email_password"), whether a username may be used
 * to log in, and the account fields the sign-up form hides.
 */
data class SignUpConfigurations(
    @JsonProperty("signup_type") @get:JsonProperty("signup_type") val signUpType: String? = null,
    @JsonProperty("enable_login_by_username") @get:JsonProperty("enable_login_by_username") val isEnableLoginByUsername: Boolean = false,
    @JsonProperty("hidden_account_fields") @get:JsonProperty("hidden_account_fields") val hiddenAccountFields: List<HiddenAccountFields>? = null
)
