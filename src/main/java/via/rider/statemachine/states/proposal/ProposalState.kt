/*
 * Every getter here reads the current payload on each call, so a null payload yields a null zoom
 * and no timer start. JsonIgnore keeps these derived values out of a serialized state. Subclasses
 * pick what to override, and the loading states add their spinner flag separately.
 */
package via.rider.statemachine.states.proposal

import android.view.View
import com.fasterxml.jackson.annotation.JsonIgnore
import via.rider.components.components.CustomMapView.GeodesicLineAction
import via.rider.components.components.ProposalViewNew.ProposalTimerAction
import via.rider.model.ProposalZoomType
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.BaseRiderTripState

/**
 * Base of the states of the proposal flow (on-demand and preschedule), holding a proposal payload.
 * The map and progress values below are the defaults the proposal views bind; states override
 * them.
 */
open class ProposalState<P : ProposalStatePayload> : BaseRiderTripState<P>() {

    /** What the map frames, as the payload says. */
    @get:JsonIgnore
    open val zoomType: ProposalZoomType?
        get() = payload?.proposalZoomType

    /**
     * By default neither geodesic line is drawn while a proposal is shown.
     */
    @get:JsonIgnore
    open val originDestinationGeodesicLineAction: GeodesicLineAction
        get() = GeodesicLineAction.NONE

    @get:JsonIgnore
    open val originPickupGeodesicLineAction: GeodesicLineAction
        get() = GeodesicLineAction.NONE

    /** What the proposals' expiry timer does on entering the state: by default it starts when the payload asks. */
    @get:JsonIgnore
    open val proposalTimerAction: ProposalTimerAction
        get() = if (payload?.isStartProposalTimer == true) ProposalTimerAction.START else ProposalTimerAction.NONE

    /**
     * Both progress views default to GONE, so a state must override each one to show proposal
     * progress.
     */
    @get:JsonIgnore
    open val proposalsProgressContainerVisibility: Int
        get() = View.GONE

    @get:JsonIgnore
    open val proposalsProgressVisibility: Int
        get() = View.GONE
}
