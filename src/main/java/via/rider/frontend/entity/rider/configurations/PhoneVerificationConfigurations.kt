package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * The "phone_verification_configuration" block. It is only stored and read back whole; no caller
 * reads any of its keys, so it keeps none and accepts whatever the server sends.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class PhoneVerificationConfigurations
