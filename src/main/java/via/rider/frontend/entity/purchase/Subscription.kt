package via.rider.frontend.entity.purchase

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** A ride subscription (pass) the rider holds: its title and a short text of when it expires. */
@JsonIgnoreProperties(ignoreUnknown = true)
class Subscription @JsonCreator constructor(
    @get:JsonProperty("id") @param:JsonProperty("id") val id: Long?,
    @get:JsonProperty("title") @param:JsonProperty("title") val title: String?,
    @get:JsonProperty("short_expiration_term") @param:JsonProperty("short_expiration_term") val shortExpirationTerm: String?
) : Serializable
