/*
 * Derives the map lines, proposal timer and progress visibilities for the preschedule proposals
 * list from zoomType and the payload. The zoom type alone picks which geodesic line is shown. The
 * timer action is computed from the payload on each read. Both progress visibilities read that
 * timer action, so they follow it without any stored state.
 */
package via.rider.statemachine.states.proposal.preschedule

import android.view.View
import com.fasterxml.jackson.annotation.JsonIgnore
import via.rider.components.components.CustomMapView.GeodesicLineAction
import via.rider.components.components.ProposalViewNew.ProposalTimerAction
import via.rider.model.ProposalZoomType
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.proposal.IProposalsListState

open class PrescheduleProposalsListState : PrescheduleState<PrescheduleStatePayload>(), IProposalsListState,
    IPrescheduleStepState<PrescheduleStatePayload> {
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
    // START when a proposal has a positive time to expiry or the payload asks to start the timer
        get() {
            val proposalTimerAction: ProposalTimerAction
            // Takes the first proposal with a non-null timeToExpiry, not the largest. A missing
            // payload, response, list or such proposal gives 0.0. Example: expiries [null, 0.0,
            // 30.0] give 0.0, so expiry alone does not start the timer.
            val proposalTimerActionExpirationTime =
                payload?.validatePrescheduledRideResponse?.proposals
                    ?.firstOrNull { it.timeToExpiry != null }?.timeToExpiry ?: 0.0

            if (proposalTimerActionExpirationTime > 0) {
                proposalTimerAction = ProposalTimerAction.START
            } else {
                // Reached when the expiry is zero or negative; a null flag counts as false.
                proposalTimerAction = if (payload?.isStartProposalTimer != null && payload?.isStartProposalTimer!!) {
                    ProposalTimerAction.START
                } else {
                    ProposalTimerAction.NONE
                }
            }
            return proposalTimerAction
        }

    @get:JsonIgnore
    override val proposalsProgressContainerVisibility: Int
        get() {
            val proposalTimerAction = proposalTimerAction
            // The container is GONE whenever the timer is not started.
            return if (ProposalTimerAction.START == proposalTimerAction) View.VISIBLE else View.GONE
        }

    @get:JsonIgnore
    override val proposalsProgressVisibility: Int
        get() {
            val proposalTimerAction = proposalTimerAction
            // Unlike the container, this falls back to the inherited value, which PrescheduleState
            // sets to GONE.
            return if (ProposalTimerAction.START == proposalTimerAction) View.VISIBLE else super.proposalsProgressVisibility
        }

}
