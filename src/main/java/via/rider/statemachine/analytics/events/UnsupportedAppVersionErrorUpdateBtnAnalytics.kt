/*
 * Reports a tap on the update button of the unsupported-app-version error as a Navigation
 * analytics event named ObsoleteVersionPopup. The annotation binds this class to that event, and
 * the overrides supply the event's type, name and one action parameter.
 */
package via.rider.statemachine.analytics.events

import com.mparticle.MParticle
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorUpdateBtnEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(
    events = [UnsupportedAppVersionErrorUpdateBtnEvent::class]
)
class UnsupportedAppVersionErrorUpdateBtnAnalytics : EventAnalyticsLog<UnsupportedAppVersionErrorUpdateBtnEvent>() {

    override fun getType(): String = MParticle.EventType.Navigation.toString()

    override fun getName(
        previousState: State<*>,
        event: UnsupportedAppVersionErrorUpdateBtnEvent
    ) = "ObsoleteVersionPopup"

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: UnsupportedAppVersionErrorUpdateBtnEvent
    ) {
        // Only this action value tells the update tap apart from cancel, which logs the same name
        // and type.
        addParameter("action", "Store link")
    }
}
