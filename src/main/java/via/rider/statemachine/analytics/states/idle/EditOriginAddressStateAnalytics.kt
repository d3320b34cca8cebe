/*
 * Reports EditOriginAddressState through the StateAnalyticsLog hooks: a constant event name, a
 * single ride_phase parameter and the mParticle Other event type, none of which depend on the new
 * or previous state.
 */
package via.rider.statemachine.analytics.states.idle

import com.mparticle.MParticle
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.statemachine.State
import via.statemachine.analytics.StateAnalyticsLog
import via.statemachine.annotations.AutoStateAnalytics

@AutoStateAnalytics(states = EditOriginAddressState::class)
class EditOriginAddressStateAnalytics : StateAnalyticsLog<EditOriginAddressState>() {


    override fun getName(newState: EditOriginAddressState, previousState: State<*>): String {
        return "pu_address_bar_click"
    }

    /**
     * The phase value is constant, and neither state argument is read.
     */
    override fun addAnalyticsParams(newState: EditOriginAddressState, previousState: State<*>) {
        addParameter("ride_phase", "set_pu")
    }

    override fun getType(): String {
        return MParticle.EventType.Other.toString()
    }
}
