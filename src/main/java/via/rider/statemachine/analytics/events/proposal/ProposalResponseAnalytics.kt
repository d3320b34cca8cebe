/*
 * Logs a "ProposalReceived" transaction event from the proposal response carried by the event
 * itself. It reports the response uuid, the total number of proposals and how many of them are
 * public-transport proposals.
 */
package via.rider.statemachine.analytics.events.proposal

import com.mparticle.MParticle
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.statemachine.events.proposal.GetProposalResponseEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [GetProposalResponseEvent::class])
class ProposalResponseAnalytics : EventAnalyticsLog<GetProposalResponseEvent>() {

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: GetProposalResponseEvent
    ) {
        with(event.payload) {
            addParameter("uuid", uuid)
            // Counts every proposal regardless of supplier; for example, a response with 5
            // proposals gives "5".
            addParameter("total_proposal_ctr", proposals.size.toString())
            // Continuing that example, if 2 of the 5 proposals have the PUBLIC_TRANSPORT supplier,
            // this gives "2". An empty list gives "0" for both counts.
            val totalPtProposals = proposals.filter { it.rideSupplier == RideSupplier.PUBLIC_TRANSPORT }.size
            addParameter("total_pt_proposals", totalPtProposals.toString())
        }
    }

    override fun getType(): String = MParticle.EventType.Transaction.toString()

    override fun getName(previousState: State<*>,
                         event: GetProposalResponseEvent
    ): String = "ProposalReceived"
}
