/*
 * Holds one ride offer that Jackson builds from the server's JSON. Unknown keys are ignored, so
 * extra server fields don't break parsing. Every constructor parameter has a default, so a missing
 * key leaves its field null or false, and a missing ride_info gives a fresh RideInfo. The drop-off
 * ETA and prescheduled-ride id are filled through their setters after construction.
 * isScheduledRidesProposal has no JSON annotation and starts false.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * One ride the server offers for an origin and destination: its id (what accepting it names), the
 * ride it describes, who runs it, how long the offer stands ([timeToExpiry] seconds) and how the
 * list shows it (low-emission vehicle, QR boarding badge).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class RideProposal @JsonCreator constructor(
    @JsonProperty("proposal_id") var proposalId: Long? = null,
    @JsonProperty("proposal_uuid") var proposalUUID: String? = null,
    @JsonProperty("proposal_type") var proposalType: String? = null,
    @JsonProperty("time_to_expiry") var timeToExpiry: Double? = null,
    @JsonProperty("ride_info") var rideInfo: RideInfo = RideInfo(),
    @JsonProperty("ride_supplier") var rideSupplier: RideSupplier? = null,
    @JsonProperty("currency") var currency: String? = null,
    @JsonProperty("ride_category_label") var rideCategoryLabel: String? = null,
    @JsonProperty("call_to_action_button_text") var callToActionButtonText: String? = null,
    @JsonProperty("show_public_transport_wfr") var isShowPublicTransportWfr: Boolean = false,
    @JsonProperty("can_show_route") private var showRoute: Boolean = false,
    @JsonProperty("is_low_emission") var isLowEmission: Boolean = false,
    @JsonProperty("is_qr_badge_displayed") var isQrBadgeDisplayed: Boolean = false
) : Serializable {

    /** The drop-off time texts the list may show for this proposal. */
    @JsonProperty("do_eta_info")
    var doEtaInfo: DoEtaInfo? = null

    /** The prescheduled ride this proposal belongs to, when it is one. */
    @JsonProperty("prescheduled_ride_id")
    var prescheduledRideId: Long? = null

    /** Set by the app for proposals of scheduled rides. */
    var isScheduledRidesProposal: Boolean = false

    /**
     * The can_show_route flag is read through this method only, because its backing property is
     * private. It is false when the key is missing.
     */
    fun canShowRoute(): Boolean = showRoute
}
