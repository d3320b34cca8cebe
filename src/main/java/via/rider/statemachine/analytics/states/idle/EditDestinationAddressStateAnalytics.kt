/*
 * Supplies a fixed event name, no extra parameters and the mParticle Other event type for
 * EditDestinationAddressState, the state named in its @AutoStateAnalytics annotation.
 */
package via.rider.statemachine.analytics.states.idle

import com.mparticle.MParticle
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.statemachine.State
import via.statemachine.analytics.StateAnalyticsLog
import via.statemachine.annotations.AutoStateAnalytics

@AutoStateAnalytics(states = EditDestinationAddressState::class)
class EditDestinationAddressStateAnalytics : StateAnalyticsLog<EditDestinationAddressState>() {

    override fun getName(newState: EditDestinationAddressState, previousState: State<*>): String {
        return "do_address_bar_click"
    }

    /**
     * Left empty, so this class adds no parameters to the destination bar click event.
     */
    override fun addAnalyticsParams(newState: EditDestinationAddressState, previousState: State<*>) {

    }

    override fun getType(): String {
        return MParticle.EventType.Other.toString()
    }
}
