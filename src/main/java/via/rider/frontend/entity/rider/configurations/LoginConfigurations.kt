package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * The "login_configurations" block. No caller reads any of its keys, so it keeps none and accepts
 * whatever the server sends.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class LoginConfigurations
