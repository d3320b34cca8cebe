/*
 * Base for zoom_click analytics on proposal zoom button events; subclasses supply only the zoom
 * mode.
 */
package via.rider.statemachine.analytics.events.proposal

import com.mparticle.MParticle

import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginPickupEvent
import via.rider.statemachine.states.proposal.ProposalState
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog

abstract class ProposalZoomClickAnalytics<T : ClickProposalZoomButtonOriginPickupEvent> : EventAnalyticsLog<T>() {

    override fun getType(): String {
        return MParticle.EventType.Other.toString()
    }

    override fun getName(previousState: State<*>, event: T): String {
        return "zoom_click"
    }

    override fun addAnalyticsParams(previousState: State<*>, event: T) {

        // Parameters are added only when the previous state is a ProposalState with a payload;
        // otherwise the event goes out with none of its own.
        if (previousState is ProposalState) {
            val payload = previousState.payload
            if (payload != null) {
                addParameter("ride_screen", "proposal")
                addParameter(
                    "proposal_id",
                    payload.selectedProposalContainer?.proposal?.proposalId?.toString())
                // zoom_mode is left out when the subclass returns null, and proposal_id may be
                // null when no proposal is selected.
                getZoomMode(previousState)?.let {
                    addParameter("zoom_mode", it)
                }
            }
        }
    }

    abstract fun getZoomMode(previousState: State<*>): String?
}
