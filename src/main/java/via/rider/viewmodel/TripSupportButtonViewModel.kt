/*
 * Decides whether the trip support button is shown for the current state machine state. A state
 * qualifies when it is one of the listed trip phases and not one of the excluded sub-states. The
 * button is then hidden again whenever the payload's core marks help/support actions as visible,
 * so the two never show together. The result is logged on each read, along with the current state.
 */
package via.rider.viewmodel

import android.app.Application

import via.rider.infra.logging.ViaLogger
import via.rider.interfaces.IPayloadWithCore
import via.rider.statemachine.states.BaseRiderTripState
import via.rider.statemachine.states.LegacyState
import via.rider.statemachine.states.accepted.WaitingForAcceptedHBState
import via.rider.statemachine.states.feedback.RideFeedbackState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState
import via.rider.statemachine.states.proposal.ProposalPricingBreakdownState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.ProposalsListState
import via.rider.statemachine.states.proposal.RequestingProposalPricingBreakdownResponseState
import via.rider.statemachine.states.proposal.error.GetProposalErrorState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState

class TripSupportButtonViewModel (application: Application) : ViaRiderStateMachineViewModel<BaseRiderTripState<*>>(application) {

    companion object {
        private val logger = ViaLogger.getLogger(TripSupportButtonViewModel::class.java)
    }

    /**
     * Reports true only when the current state has a payload that implements IPayloadWithCore and
     * its core flag is set; every other case gives false.
     */
    private val isHelpSupportVisible: Boolean
        get() {
            // A null state or a null payload returns false at once.
            val payload =
                (getCurrentState() as BaseRiderTripState<*>?)?.payload ?: return false
            if (payload is IPayloadWithCore) {
                return payload.corePayload.isHelpSupportActionsVisible
            }

            return false
        }

    /**
     * The lambda always returns true, so visibleBySate simply records whether the state matched,
     * with false as the fallback.
     */
    val isTripSupportButtonVisible: Boolean
        get() {
            // Visible in the listed states, except for the excluded sub-states
            val visibleBySate = ifStatesReturnOrElse(
                listOf(
                    IdleState::class.java,
                    ProposalState::class.java,
                    LegacyState::class.java
                ),
                listOf(
                    RequestingProposalState::class.java,
                    SetOriginAfterProposalState::class.java,
                    SetDestinationAfterProposalState::class.java,
                    GetProposalErrorState::class.java,
                    ProposalsListState::class.java,
                    PrescheduleProposalsListState::class.java,
                    RideFeedbackState::class.java,
                    WaitingForAcceptedHBState::class.java,
                    RequestingProposalPricingBreakdownResponseState::class.java,
                    ProposalPricingBreakdownState::class.java
                ),
                { true },
                false
            )
            // Example: an IdleState whose core has isHelpSupportActionsVisible true gives
            // visibleBySate true but visible false.
            val visible: Boolean = visibleBySate && !isHelpSupportVisible
            // Logs both the state-based result and the final one, so a hidden button can be traced
            // to either cause.
            logger.debug(
                "getTripSupportButtonVisibility " +
                        "visibleBySate: $visibleBySate" +
                        ", visible: $visible" +
                        " , state: " + getCurrentState()
            )
            return visible
        }
}
