/*
 * Reports a BookRide transaction when the rider presses Done on the expense-code screen. It uses
 * origin expense_code, and its proposal parameters are built by ProposalAnalyticsHelper from the
 * proposal selected in the previous state.
 */
package via.rider.statemachine.analytics.events.proposal

import com.mparticle.MParticle

import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.statemachine.events.proposal.ClickExpenseCodeDoneEvent
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.analytics.ProposalAnalytics
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [ClickExpenseCodeDoneEvent::class])
class ExpenseCodeDoneAnalytics : EventAnalyticsLog<ClickExpenseCodeDoneEvent>(),
    ProposalAnalytics {
    override fun getOrigin(): String {
        return "expense_code"
    }

    override fun getType(): String {
        return MParticle.EventType.Transaction.toString()
    }

    override fun getName(previousState: State<*>, event: ClickExpenseCodeDoneEvent): String {
        // This shares the name used by ConfirmProposalButtonAnalytics, whose BookRide is skipped
        // when the proposal asks for an expense code.
        return "BookRide"
    }

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: ClickExpenseCodeDoneEvent
    ) {
        // The cast requires the previous state to hold a ProposalStatePayload and throws for any
        // other payload; the selected container may be null and is handed to getProposalParams
        // unchanged.
        val proposalContainer =
            (previousState.statePayload as ProposalStatePayload).selectedProposalContainer
        getProposalParams(previousState, proposalContainer).forEach { (key: String, value: String) ->
            addParameter(
                key, value
            )
        }
    }

    override fun getCorePayloadMap(payload: CorePayload): Map<String, String> {
        return ProposalAnalytics.ProposalAnalyticsHelper.getCorePayloadParams(this, payload)
    }

    override fun getProposalParams(
        proposalState: State<*>,
        proposalContainer: ProposalContainer?
    ): Map<String, String> {
        return ProposalAnalytics.ProposalAnalyticsHelper.buildProposalParams(this, proposalState,
            proposalContainer)
    }
}
