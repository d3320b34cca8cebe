/*
 * Logs a validated prescheduled-ride response as a ProposalReceived transaction event, recording
 * the response uuid and proposal counts.
 */
package via.rider.statemachine.analytics.events.prescheduling

import com.mparticle.MParticle
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.statemachine.events.proposal.ValidatePreschedulesRideResponseEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(events = [ValidatePreschedulesRideResponseEvent::class])
class ValidatePreschedulesRideResponseEventAnalyticsLog : EventAnalyticsLog<ValidatePreschedulesRideResponseEvent>() {

    override fun addAnalyticsParams(previousState: State<*>, event: ValidatePreschedulesRideResponseEvent) {
        event.payload.let { response ->
            addParameter("uuid", response.uuid)
            // A null proposals list counts as zero rather than being left out, so both counts are
            // always written.
            addParameter("total_proposal_ctr", "${response.proposals?.size ?: 0}")
            // Counts only proposals supplied by public transport. For example, three proposals
            // with one public-transport supplier give total_proposal_ctr 3 and total_pt_proposals
            // 1.
            addParameter("total_pt_proposals", "${response.proposals?.filter { it.rideSupplier == RideSupplier.PUBLIC_TRANSPORT }?.size ?: 0}")
        }
    }

    override fun getType(): String = MParticle.EventType.Transaction.toString()

    override fun getName(previousState: State<*>, event: ValidatePreschedulesRideResponseEvent) = "ProposalReceived"
}
