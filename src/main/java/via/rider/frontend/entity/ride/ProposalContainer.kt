/*
 * Wraps a RideProposal with the data the list shows and fills in defaults when read from JSON.
 * Every constructor parameter has a default, so any key the server leaves out takes it. The
 * supplier and drop-off info are plain parameters whose fallbacks are settled once, at
 * construction. Changing the proposal afterwards does not change them.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.entity.announcement.Announcement
import java.io.Serializable

/**
 * A proposal as the list shows it: the proposal, who runs it and in what currency, the category
 * label, the text of its booking button, whether it is wheelchair accessible, its drop-off time
 * texts and the terms announcement to accept before booking. An absent supplier is the proposal's own, else [RideSupplier.VIA].
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ProposalContainer @JsonCreator constructor(
    @JsonProperty("type") var type: ProposalType? = ProposalType.IMMEDIATE,
    @JsonProperty("proposal") var proposal: RideProposal = RideProposal(),
    @JsonProperty("ride_supplier") rideSupplier: RideSupplier? = null,
    @JsonProperty("currency") var currency: String? = null,
    @JsonProperty("ride_category_label") var rideCategoryLabel: String? = null,
    @JsonProperty("call_to_action_button_text") var callToActionButtonText: String? = null,
    @JsonProperty("is_wav") var isWav: Boolean = false,
    @JsonProperty("do_eta_info") doEtaInfo: DoEtaInfo? = null,
    @JsonProperty("announcement") var announcement: Announcement? = null
) : Serializable {

    /** The drop-off time texts the list may show for this proposal; empty when the server sent none. */
    var doEtaInfo: DoEtaInfo = doEtaInfo ?: DoEtaInfo()

    /**
     * The fallback order is the container's own supplier, then the proposal's, then VIA. For
     * example, JSON with no "ride_supplier" and a proposal whose supplier is null gives VIA. The
     * proposal is already set by this point, because it is a constructor parameter.
     */
    var rideSupplier: RideSupplier = rideSupplier ?: proposal.rideSupplier ?: RideSupplier.VIA

    /** Whether booking this public transport proposal opens the waiting-for-ride screen instead of the station dialog. */
    @JsonProperty("show_public_transport_wfr")
    var isShowPublicTransportWfr: Boolean = false

    /** The proposal's type ("multi_leg_public_transportation", "scheduled_rides", ...). */
    val proposalType: String?
        get() = proposal.proposalType
}
