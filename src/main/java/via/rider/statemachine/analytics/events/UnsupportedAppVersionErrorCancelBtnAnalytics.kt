/*
 * Reports a tap on the cancel button of the unsupported-app-version error as a Navigation
 * analytics event named ObsoleteVersionPopup. The annotation binds this class to that event, and
 * the three overrides supply the event's type, name and single parameter.
 */
package via.rider.statemachine.analytics.events

import com.mparticle.MParticle
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorCancelBtnEvent
import via.statemachine.State
import via.statemachine.analytics.EventAnalyticsLog
import via.statemachine.annotations.AutoEventAnalytics

@AutoEventAnalytics(
    events = [UnsupportedAppVersionErrorCancelBtnEvent::class]
)
class UnsupportedAppVersionErrorCancelBtnAnalytics : EventAnalyticsLog<UnsupportedAppVersionErrorCancelBtnEvent>() {

    override fun getType(): String = MParticle.EventType.Navigation.toString()

    override fun getName(
        previousState: State<*>,
        event: UnsupportedAppVersionErrorCancelBtnEvent
    ) = "ObsoleteVersionPopup"

    override fun addAnalyticsParams(
        previousState: State<*>,
        event: UnsupportedAppVersionErrorCancelBtnEvent
    ) {
        // Only this action value tells cancel apart from the update button, which logs the same
        // name and type.
        addParameter("action", "cancel")
    }
}
