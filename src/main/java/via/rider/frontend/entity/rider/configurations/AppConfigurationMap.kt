/*
 * Parses the configuration block into nullable fields and gives the boolean flags helper methods
 * for the app to read instead of the raw values. Because it is a data class where every parameter
 * has a default, AppConfigurationMap() is a block with all keys absent, and copy can change a
 * single key. The helpers carry @JsonIgnore, so writing the map back produces only the listed keys
 * and no extra ones detected from helper names such as isQRServerValidation.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.frontend.entity.concession.ConcessionToggle
import via.rider.frontend.entity.ride.recurring.DisplayStatusInfo
import via.rider.frontend.entity.rider.ApiConfig
import via.rider.frontend.entity.splash.SplashMetaData

/**
 * The "app_configurations" block of the rider configuration. It is stored and read back as JSON,
 * so every key is on both the constructor and the getter. Every key may be absent: the flags then
 * read as off, and pickupFirstEnable stays null so the caller applies its own default.
 */
data class AppConfigurationMap(
    @JsonProperty("apis") @get:JsonProperty("apis") val apiConfigList: List<ApiConfig>? = null,
    @JsonProperty("sub_services") @get:JsonProperty("sub_services") val subServiceConfig: Map<String, String>? = null,
    @JsonProperty("pickup_first_enable") @get:JsonProperty("pickup_first_enable") val pickupFirstEnable: Boolean? = null,
    @JsonProperty("display_status_info") @get:JsonProperty("display_status_info") val displayStatusInfoList: List<DisplayStatusInfo>? = null,
    @JsonProperty("concession_toggle") @get:JsonProperty("concession_toggle") val concessionToggle: ConcessionToggle? = null,
    @JsonProperty("chat_configuration_metadata") @get:JsonProperty("chat_configuration_metadata") val chatConfigurationMetadata: ChatConfigurationMetadata? = null,
    @JsonProperty("min_num_of_steps_to_show_tracking_number") @get:JsonProperty("min_num_of_steps_to_show_tracking_number") val minNumOfStepsToShowTrackingNumber: Int? = null,
    @JsonProperty("qr_server_validation") @get:JsonProperty("qr_server_validation") val qrServerValidation: Boolean? = null,
    @JsonProperty("show_public_transport_line_details") @get:JsonProperty("show_public_transport_line_details") val showPublicTransportLineDetails: Boolean? = null,
    @JsonProperty("enable_credentials_autofill") @get:JsonProperty("enable_credentials_autofill") val enableCredentialsAutofill: Boolean? = null,
    @JsonProperty("web_payment_processor") @get:JsonProperty("web_payment_processor") val webPaymentProcessor: Boolean? = null,
    @JsonProperty("display_wav_toggle_in_map") @get:JsonProperty("display_wav_toggle_in_map") val displayWavToggleInMap: Boolean? = null,
    @JsonProperty("swap_address_enabled") @get:JsonProperty("swap_address_enabled") val swapAddressEnabled: Boolean? = null,
    @JsonProperty("splash_metadata") @get:JsonProperty("splash_metadata") val splashMetaData: SplashMetaData? = null
) {
    // Comparing the Boolean? with true is what gives the off reading: null == true and false ==
    // true are both false, so only a stored true returns true.
    @JsonIgnore fun isQRServerValidation(): Boolean = qrServerValidation == true

    // Same reading for show_public_transport_line_details: absent or false hides the details.
    @JsonIgnore fun shouldShowPublicTransportLineDetails(): Boolean = showPublicTransportLineDetails == true

    // Same reading for enable_credentials_autofill.
    @JsonIgnore fun shouldEnableCredentialsAutofill(): Boolean = enableCredentialsAutofill == true

    // Same reading for web_payment_processor: true only when the server sends true.
    @JsonIgnore fun isWebPaymentProcessor(): Boolean = webPaymentProcessor == true

    // Same reading for display_wav_toggle_in_map.
    @JsonIgnore fun shouldDisplayWavToggleInMap(): Boolean = displayWavToggleInMap == true

    // Same reading for swap_address_enabled. A new flag needs its constructor key, its getter key
    // and a helper like these, so that it reads and writes the same way.
    @JsonIgnore fun isSwapAddressEnabled(): Boolean = swapAddressEnabled == true
}
