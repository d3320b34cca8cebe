/*
 * Models the rider configuration payload as an immutable object that Jackson builds through the
 * annotated constructor, matching each snake_case JSON key to one parameter. Most values are
 * nullable, so a missing section arrives as null and callers must check it before use. The uuid
 * goes straight to BaseResponse, while every other value is kept as a read-only property of this
 * class.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.frontend.entity.rider.configurations.AgreementsConfigurations
import via.rider.frontend.entity.rider.configurations.AppConfigurationMap
import via.rider.frontend.entity.rider.configurations.ConfigurationAnnouncements
import via.rider.frontend.entity.rider.configurations.ConfigurationConsentType
import via.rider.frontend.entity.rider.configurations.ContactSupportConfigurations
import via.rider.frontend.entity.rider.configurations.Integration
import via.rider.frontend.entity.rider.configurations.LoginConfigurations
import via.rider.frontend.entity.rider.configurations.PhoneVerificationConfigurations
import via.rider.frontend.entity.rider.configurations.RiderConfigurationLinks
import via.rider.frontend.entity.rider.configurations.SignUpConfigurations
import via.rider.frontend.entity.rider.dynamicmenu.MenuMetadata
import via.rider.infra.frontend.response.BaseResponse

class GetRiderConfigurationResponse @JsonCreator constructor(
        @JsonProperty("uuid") uuid: String?,
        @JsonProperty("links") @get:JsonProperty("links") val links: RiderConfigurationLinks?,
        @JsonProperty("integrations") integrations: Map<String, Integration>?,
        @JsonProperty("app_configurations") @get:JsonProperty("app_configurations") val appConfigurationMap: AppConfigurationMap?,
        @JsonProperty("menu_metadata") @get:JsonProperty("menu_metadata") val menuMetadata: MenuMetadata?,
        @JsonProperty("login_configurations") @get:JsonProperty("login_configurations") val loginConfigurations: LoginConfigurations?,
        @JsonProperty("show_next_rides") @get:JsonProperty("show_next_rides") val showNextRides: Boolean,
        @JsonProperty("signup_configurations") @get:JsonProperty("signup_configurations") val signUpConfigurations: SignUpConfigurations?,
        @JsonProperty("agreements_configuration") @get:JsonProperty("agreements_configuration") val agreementsConfigurations: AgreementsConfigurations?,
        @JsonProperty("phone_verification_configuration") @get:JsonProperty("phone_verification_configuration") val phoneVerificationConfigurations: PhoneVerificationConfigurations?,
        @JsonProperty("consent_types") @get:JsonProperty("consent_types") val consentTypes: List<ConfigurationConsentType>?,
        @JsonProperty("help_center_configuration") @get:JsonProperty("help_center_configuration") val contactSupportConfigurations: ContactSupportConfigurations?,
        @JsonProperty("announcements") @get:JsonProperty("announcements") val configurationAnnouncements: ConfigurationAnnouncements?,
        @JsonProperty("show_subservice_selector") @get:JsonProperty("show_subservice_selector") val showSubServiceSelector: Boolean?) : BaseResponse(uuid) {
    // Declared apart from the constructor and has no getter annotation, yet its getter name still
    // yields the key integrations, which matches the input key.
    val integrations: Map<String, Integration>?
    init {
        // Assigns the parameter as received, so a null or empty map is kept as it is.
        this.integrations = integrations
    }
}
