package via.rider.frontend.entity.clientinfo

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * The app and device a request comes from, sent as "client_details" in every request body; the
 * server uses the app version to refuse unsupported versions (UnsupportedAppVersion).
 */
data class ClientInfo @JsonCreator constructor(
    @get:JsonProperty("app_name") @param:JsonProperty("app_name") val appName: String? = null,
    @get:JsonProperty("app_version") @param:JsonProperty("app_version") val appVersion: String? = null,
    @get:JsonProperty("os") @param:JsonProperty("os") val os: String? = "android",
    @get:JsonProperty("os_version") @param:JsonProperty("os_version") val osVersion: String? = null,
    @get:JsonProperty("device_model") @param:JsonProperty("device_model") val deviceModel: String? = null,
    @get:JsonProperty("locale") @param:JsonProperty("locale") val locale: String? = null
) : Serializable
