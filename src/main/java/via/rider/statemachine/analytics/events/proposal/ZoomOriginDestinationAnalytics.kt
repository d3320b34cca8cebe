/*
 * Handles the origin-destination zoom button click on the proposal screen by reusing
 * ProposalZoomClickAnalytics and supplying only a fixed zoom mode.
 */
package via.rider.statemachine.analytics.events.proposal

import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginDestinationEvent
import via.statemachine.State
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [ClickProposalZoomButtonOriginDestinationEvent::class])
class ZoomOriginDestinationAnalytics: ProposalZoomClickAnalytics<ClickProposalZoomButtonOriginDestinationEvent>() {

    /**
     * The mode is constant and ignores the previous state.
     */
    override fun getZoomMode(previousState: State<*>): String {
        return "origin-destination"
    }
}
