/*
 * Logs the "Request ride" transaction event for a proposal that was produced from a deeplink. It
 * always marks the event as deeplink-generated and adds the booking-flow parameters. It adds the
 * core payload fields only when the preceding state is a ProposalState.
 */
package via.rider.statemachine.analytics.events.proposal

import com.mparticle.MParticle
import via.rider.statemachine.analytics.BookingFlowAnalytics
import via.rider.statemachine.analytics.CorePayloadAnalytics
import via.rider.statemachine.events.proposal.ProposalDeeplinkIsReadyEvent
import via.rider.statemachine.states.proposal.ProposalState
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [ProposalDeeplinkIsReadyEvent::class])
class ProposalDeeplinkAnalytics : EventAnalyticsLog<ProposalDeeplinkIsReadyEvent>(), CorePayloadAnalytics, BookingFlowAnalytics {

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: ProposalDeeplinkIsReadyEvent
    ) {
        // This is the counterpart of the "False" value sent by
        // DestinationReadyForProposalAnalytics, so the two request-ride paths can be told apart.
        addParameter("is_generated_by_deeplink", "True")
        toAnalyticsParams().forEach { (k, v) -> addParameter(k, v) }
        // Unlike the idle path, the core payload is added last and is skipped entirely for any
        // non-proposal previous state.
        if (previousState is ProposalState) {
            getCorePayloadMap(previousState.payload.corePayload).forEach { (k, v) -> addParameter(k, v) }
        }
    }

    override fun getType(): String = MParticle.EventType.Transaction.toString()

    override fun getName(
        previousState: State<*>,
        event: ProposalDeeplinkIsReadyEvent
    ): String = "Request ride"
}
