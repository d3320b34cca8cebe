/*
 * Logs a VisitProposal navigation when the rider picks a proposal in the list, recording the
 * proposal selected before and the one that was clicked.
 */
package via.rider.statemachine.analytics.events.proposal

import com.mparticle.MParticle

import via.rider.statemachine.events.proposal.ClickProposalAdapterItemEvent
import via.rider.statemachine.payload.ProposalStatePayload
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [ClickProposalAdapterItemEvent::class])
class ProposalAdapterItemAnalytics : EventAnalyticsLog<ClickProposalAdapterItemEvent>() {

    override fun getType(): String {
        return MParticle.EventType.Navigation.toString()
    }

    override fun getName(previousState: State<*>, event: ClickProposalAdapterItemEvent): String {
        return "VisitProposal"
    }

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: ClickProposalAdapterItemEvent
    ) {
        // The safe cast and the chain give null when the previous state has no
        // ProposalStatePayload or nothing was selected; that null is passed to addParameter as is.
        val from =
            (previousState.statePayload as? ProposalStatePayload)?.selectedProposalContainer?.proposal?.proposalId

        addParameter("from_proposal_id", from?.toString())
        addParameter("to_proposal_id", "${event.payload.proposal.proposalId}")
    }
}
