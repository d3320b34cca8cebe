/*
 * Logs a proposal_extra_info_click when the pricing breakdown of a proposal in the list is opened,
 * describing the proposal by its id, low-emission flag, QR code presence and ride supplier.
 */
package via.rider.statemachine.analytics.events.proposal

import com.mparticle.MParticle

import via.rider.frontend.entity.ride.RideSupplier
import via.rider.statemachine.events.proposal.ClickProposalAdapterPricingBreakdownEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [ClickProposalAdapterPricingBreakdownEvent::class])
class ProposalAdapterPricingBreakdownAnalytics :
    EventAnalyticsLog<ClickProposalAdapterPricingBreakdownEvent>() {

    override fun getType(): String {
        return MParticle.EventType.Other.toString()
    }

    override fun getName(
        previousState: State<*>,
        event: ClickProposalAdapterPricingBreakdownEvent
    ): String {
        return "proposal_extra_info_click"
    }

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: ClickProposalAdapterPricingBreakdownEvent
    ) {
        event.payload.let {
            addParameter("proposal_id", "${it.proposal.proposalId}")
            addParameter("is_low_emission", if (it.proposal.isLowEmission) "Yes" else "No")
            // The value is Yes only when a QR code is present; missing ride info or van info also
            // counts as No.
            addParameter("is_qr", if (it.proposal.rideInfo?.vanInfo?.qrCode == null) "No" else "Yes")

            // Maps the supplier to a fixed label: for example, SHARED_TAXI gives taxi, while VIA
            // and any supplier not listed give via.
            val rideSupplier = when (it.rideSupplier) {
                RideSupplier.VIA -> {
                    "via"
                }
                RideSupplier.SHARED_TAXI -> {
                    "taxi"
                }
                RideSupplier.FLEX -> {
                    "flex"
                }
                RideSupplier.VIA_EXPRESS -> {
                    "via_express"
                }
                else -> {
                    "via"
                }
            }
            addParameter("ride_supplier", rideSupplier)
        }

    }
}
