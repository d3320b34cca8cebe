package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.frontend.entity.rider.DisabledAccountFields

/**
 * One external-login integration of the rider configuration, keyed in "integrations" by the
 * account service name: the account fields that sign-up through it locks or hides.
 */
data class Integration(
    @JsonProperty("disabled_account_fields") @get:JsonProperty("disabled_account_fields") val disabledAccountFields: List<DisabledAccountFields>? = null,
    @JsonProperty("hidden_account_fields") @get:JsonProperty("hidden_account_fields") val hiddenAccountFields: List<HiddenAccountFields>? = null
)
