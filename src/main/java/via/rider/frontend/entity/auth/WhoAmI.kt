package via.rider.frontend.entity.auth

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Who is asking: the rider's id, the session token the server gave at login or sign-up, and the
 * account type. Sent as "whos_asking" in every request body; an id of 0 or an empty token means
 * not logged in.
 */
data class WhoAmI @JsonCreator constructor(
    @get:JsonProperty("id") @param:JsonProperty("id") val id: Long,
    @get:JsonProperty("auth_token") @param:JsonProperty("auth_token") val authToken: String?,
    @get:JsonProperty("account_type") @param:JsonProperty("account_type") val accountType: String?
) : Serializable
