/*
 * Logs the "BookRide" transaction event when a multi-leg proposal is accepted. It takes the
 * proposal parameters from the selected proposal container in the previous state's payload and
 * tags them with the "legs_details" origin.
 */
package via.rider.statemachine.analytics.events.proposal

import com.mparticle.MParticle
import via.rider.statemachine.analytics.ProposalAnalytics
import via.rider.statemachine.events.proposal.OnMultiLegAcceptProposalEvent
import via.rider.statemachine.payload.ProposalStatePayload
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [OnMultiLegAcceptProposalEvent::class])
class MultiLegAcceptAnalytics : EventAnalyticsLog<OnMultiLegAcceptProposalEvent>(), ProposalAnalytics {

    /**
     * A fixed origin string that this class supplies to the ProposalAnalytics contract.
     */
    override fun getOrigin(): String {
        return "legs_details"
    }

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: OnMultiLegAcceptProposalEvent
    ) {
        (previousState.statePayload as? ProposalStatePayload)?.let {
            getProposalParams(previousState, it.selectedProposalContainer).forEach { (k, v) -> addParameter(k, v) }
        }
    }

    override fun getType(): String = MParticle.EventType.Transaction.toString()

    override fun getName(
        previousState: State<*>,
        event: OnMultiLegAcceptProposalEvent
    ): String = "BookRide"
}
