/*
 * Supplies the analytics event for entering ProposalExpiredState: a fixed event name, the
 * mParticle "Other" event type and no extra parameters.
 */
package via.rider.statemachine.analytics.states.proposal

import com.mparticle.MParticle

import via.rider.statemachine.states.proposal.ProposalExpiredState
import via.statemachine.State
import via.statemachine.analytics.StateAnalyticsLog
import via.statemachine.annotations.AutoStateAnalytics

@AutoStateAnalytics(
        states = ProposalExpiredState::class
)
class ProposalExpiredAnalytics : StateAnalyticsLog<ProposalExpiredState>() {

    override fun getName(newState: ProposalExpiredState, previousState: State<*>): String? {
        return "cancel proposal by allowing time to lapse"
    }

    override fun getType(): String? {
        return MParticle.EventType.Other.toString()
    }

    /**
     * Adds nothing, so the event holds only its name and type.
     */
    override fun addAnalyticsParams(newState: ProposalExpiredState, previousState: State<*>) {
        // no params needed
    }
}
