package via.rider.frontend.entity.purchase

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** The texts of the ride-credit screen's auto-refill section and of its confirmation. */
@JsonIgnoreProperties(ignoreUnknown = true)
class BuyRidesInfo @JsonCreator constructor(
    @get:JsonProperty("autorefill_header") @param:JsonProperty("autorefill_header") val autorefillHeader: String?,
    @get:JsonProperty("autorefill_sub_header") @param:JsonProperty("autorefill_sub_header") val autorefillSubHeader: String?,
    @get:JsonProperty("autorefill_confirmation_text") @param:JsonProperty("autorefill_confirmation_text")
    val autorefillConfirmationText: String?
) : Serializable
