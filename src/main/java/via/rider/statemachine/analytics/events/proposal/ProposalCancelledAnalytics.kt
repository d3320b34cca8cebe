/*
 * Logs a Transaction-typed event named proposal cancelled when the cancel-proposal button is
 * clicked.
 */
package via.rider.statemachine.analytics.events.proposal

import com.mparticle.MParticle

import via.rider.statemachine.events.proposal.ClickCancelProposalButtonEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [ClickCancelProposalButtonEvent::class])
class ProposalCancelledAnalytics : EventAnalyticsLog<ClickCancelProposalButtonEvent>() {
    override fun getType(): String {
        return MParticle.EventType.Transaction.toString()
    }

    /**
     * No event-specific parameters are added here, so the record is identified by its name.
     */
    override fun addAnalyticsParams(previousState: State<*>, event: ClickCancelProposalButtonEvent) {

    }

    override fun getName(previousState: State<*>, event: ClickCancelProposalButtonEvent): String {
        return "proposal cancelled"
    }
}
