package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.ride.RideProposal
import via.rider.frontend.entity.ride.UnavailableProvider
import via.rider.infra.frontend.response.BaseResponse

/**
 * The proposals for a chosen schedule, as the validation of a prescheduled ride returns them:
 * a list, or one legacy [proposal], with the texts shown above and below them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ValidatePrescheduledRideResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("proposals") val proposals: List<RideProposal> = emptyList(),
    @JsonProperty("proposal") val proposal: RideProposal? = null,
    @JsonProperty("pricing_message") val pricingMessage: String? = null,
    @JsonProperty("unavailable_providers") val unavailableProviders: List<UnavailableProvider>? = null,
    @JsonProperty("request_id") val requestId: String? = null,
    @JsonProperty("header_text") val headerText: String? = null,
    @JsonProperty("cost_disclaimer") val costDisclaimer: String? = null,
    @JsonProperty("frequency_header") val frequencyHeader: String? = null,
    @JsonProperty("disable_edit_ride_button") private val disableEditRideButton: Boolean = false,
) : BaseResponse(uuid) {

    /** Whether the proposals screen greys out its edit-ride button for this schedule. */
    fun shouldDisableEditRideButton(): Boolean = disableEditRideButton
}
