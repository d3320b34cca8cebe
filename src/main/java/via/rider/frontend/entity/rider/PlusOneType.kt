package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * A kind of extra passenger or extra item (isItem) that can ride along, with how many are chosen
 * now and the limits. Only the current count changes after parsing.
 */
data class PlusOneType(
    @JsonProperty("id") @get:JsonProperty("id") val id: Int?,
    @JsonProperty("current_passengers_count") @get:JsonProperty("current_passengers_count") var currentPassengersCount: Int,
    @JsonProperty("max_passengers_count") @get:JsonProperty("max_passengers_count") val maxPassengersCount: Int?,
    @JsonProperty("min_passengers_count") @get:JsonProperty("min_passengers_count") val minPassengersCount: Int?,
    @JsonProperty("subtitle") @get:JsonProperty("subtitle") val subtitle: String?,
    @JsonProperty("title") @get:JsonProperty("title") val title: String?,
    @JsonProperty("icon") @get:JsonProperty("icon") val icon: String?,
    @JsonProperty("is_item") @get:JsonProperty("is_item") val isItem: Boolean
) : Serializable
