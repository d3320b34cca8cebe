/*
 * Base for preschedule proposal states on top of ProposalState. It shows the origin-destination or
 * origin-pickup geodesic line only when zoomType matches that line. By default it keeps the
 * proposal timer at NONE and both progress views GONE. Subclasses such as the proposals list state
 * override the timer and progress values.
 */
package via.rider.statemachine.states.proposal.preschedule

import android.view.View
import com.fasterxml.jackson.annotation.JsonIgnore
import via.rider.components.components.CustomMapView.GeodesicLineAction
import via.rider.components.components.ProposalViewNew.ProposalTimerAction
import via.rider.model.ProposalZoomType
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.proposal.ProposalState

open class PrescheduleState<ChildOfPrescheduleStatePayload : PrescheduleStatePayload> : ProposalState<ChildOfPrescheduleStatePayload>() {
    @get:JsonIgnore
    override val originDestinationGeodesicLineAction: GeodesicLineAction
        get() = if (ProposalZoomType.ORIGIN_DESTINATION == zoomType) {
            GeodesicLineAction.SHOW
        } else {
            GeodesicLineAction.HIDE
        }

    @get:JsonIgnore
    override val originPickupGeodesicLineAction: GeodesicLineAction
        get() = if (ProposalZoomType.ORIGIN_PICKUP == zoomType) {
            GeodesicLineAction.SHOW
        } else {
            GeodesicLineAction.HIDE
        }

    @get:JsonIgnore
    override val proposalTimerAction: ProposalTimerAction
        get() = ProposalTimerAction.NONE

    /**
     * Fixed at GONE regardless of the payload, matching the timer, which is NONE here.
     */
    @get:JsonIgnore
    override val proposalsProgressContainerVisibility: Int
        get() = View.GONE

    @get:JsonIgnore
    override val proposalsProgressVisibility: Int
        get() = View.GONE
}
