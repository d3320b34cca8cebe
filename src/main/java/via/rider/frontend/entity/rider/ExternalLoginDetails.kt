package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** A sign-up that started at an outside login service: the service's name and its token for the rider. */
data class ExternalLoginDetails @JsonCreator constructor(
    @get:JsonProperty("account_service_name") @param:JsonProperty("account_service_name") val accountServiceName: String?,
    @get:JsonProperty("token") @param:JsonProperty("token") val token: String?
) : Serializable
