package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.RiderProfile
import via.rider.infra.entity.announcement.Announcement
import via.rider.infra.frontend.response.BaseResponse

/** The profile as saved, and an optional message and announcement for the rider. */
class UpdateProfileResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @get:JsonProperty("rider_profile") @param:JsonProperty("rider_profile") val riderProfile: RiderProfile?,
    @get:JsonProperty("message") @param:JsonProperty("message") val message: String?
) : BaseResponse(uuid) {
    /** A message the server asks to show in a dialog after the update; null when there is none. */
    @get:JsonProperty("announcement")
    @set:JsonProperty("announcement")
    var announcement: Announcement? = null
}
