package via.rider.frontend.response.tickets

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.entity.announcement.Announcement
import via.rider.infra.frontend.response.BaseResponse

/**
 * Result of adding a scanned ticket: its validation status ("validated" when it was accepted), the
 * ticket, and an announcement to show the rider.
 */
data class AddExistingTicketResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @JsonProperty("validation_status") val validationStatus: String?,
    @JsonProperty("ticket_details") val ticketsDetails: TicketDetails?,
    @JsonProperty("announcement") val announcement: Announcement?
) : BaseResponse(uuid) {

    /** The added ticket: its id and whether it is already activated. */
    data class TicketDetails @JsonCreator constructor(
        @JsonProperty("id") val id: String?,
        @JsonProperty("activated") val activated: Boolean?
    )
}
