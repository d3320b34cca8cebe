package via.rider.frontend.entity.support

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** How the rider can reach support during a trip: whether the live chat icon shows (support online). */
@JsonIgnoreProperties(ignoreUnknown = true)
class TripSupport @JsonCreator constructor(
    @JsonProperty("show_chat_support_icon") val isShowChatSupportIcon: Boolean = false
) : Serializable
