/*
 * Produces the analytics event for ProposalPricingBreakdownState and tags it with the selected
 * proposal's id and a lowercase ride supplier label.
 */
package via.rider.statemachine.analytics.states.proposal

import com.mparticle.MParticle

import via.rider.frontend.entity.ride.RideSupplier
import via.rider.statemachine.states.proposal.ProposalPricingBreakdownState
import via.statemachine.State
import via.statemachine.analytics.StateAnalyticsLog
import via.statemachine.annotations.AutoStateAnalytics

@AutoStateAnalytics(states = ProposalPricingBreakdownState::class)
class ProposalPricingBreakdownAnalytics : StateAnalyticsLog<ProposalPricingBreakdownState>() {

    override fun getName(newState: ProposalPricingBreakdownState, previousState: State<*>): String? {
        return "price_breakdown_impression"
    }

    override fun getType(): String? {
        return MParticle.EventType.Other.toString()
    }

   override fun addAnalyticsParams(newState: ProposalPricingBreakdownState, previousState: State<*>) {
        // With no selected proposal this returns before adding anything, leaving only the event
        // name and type.
        val selectedProposalContainer = newState.payload.selectedProposalContainer ?: return
        addParameter("proposal_id", selectedProposalContainer.proposal.proposalId.toString())
        // Any supplier not listed, including null, falls back to "via", the same label as VIA.
        val rideSupplier = when (selectedProposalContainer.rideSupplier) {
            RideSupplier.VIA -> "via"
            RideSupplier.SHARED_TAXI -> "taxi"
            RideSupplier.FLEX -> "flex"
            RideSupplier.VIA_EXPRESS -> "via_express"
            else -> "via"
        }
        addParameter("ride_supplier", rideSupplier)
    }
}
