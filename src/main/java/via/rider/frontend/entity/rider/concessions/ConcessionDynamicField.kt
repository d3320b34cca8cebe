package via.rider.frontend.entity.rider.concessions

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * An input a concession asks for (e.g. a card number): the key its value is sent under, what the
 * rider sees, and the length the value needs.
 */
data class ConcessionDynamicField @JsonCreator constructor(
    @JsonProperty("server_key") val serverKey: String,
    @JsonProperty("title") val title: String?,
    @JsonProperty("value") val value: String?,
    @JsonProperty("min_length") val minLength: Int?,
    @JsonProperty("max_length") val maxLength: Int?,
    @JsonProperty("is_optional") val isOptional: Boolean?
)
