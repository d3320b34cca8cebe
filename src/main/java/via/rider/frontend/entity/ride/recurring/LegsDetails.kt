/*
 * Jackson-mapped proposal summary holding a view-trip flag, proposal id, total cost text and leg
 * previews, all nullable.
 */
package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

data class LegsDetails(
    @JsonProperty("enable_view_trip") val enableViewTrip: Boolean? = null,
    @JsonProperty("proposal_id") val proposalId: String? = null,
    @JsonProperty("total_ride_cost") val totalRideCost: String? = null,
    @JsonProperty("legs_preview") val legsPreview : List<LegPreview>? = null
): Serializable {
    /**
     * Returns the raw flag, so callers must handle null apart from false.
     */
    fun shouldEnableViewTrip() : Boolean? {
        return enableViewTrip
    }
}
