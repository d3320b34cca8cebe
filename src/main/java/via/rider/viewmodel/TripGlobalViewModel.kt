/*
 * Handles trip-wide reactions to the state machine: map marker progress visibility, auth-error
 * view actions and proposal deeplink processing. When a state change leaves the machine in
 * ProcessingProposalDeeplinkState, the deeplink from the idle payload is resolved on an IO thread.
 * The result comes back on the main thread as a ready event or an error event. Subscriptions live
 * in a CompositeDisposable that is disposed when the view model is cleared. It also tells the base
 * class which deeplink error state exists and which event resets it.
 */
package via.rider.viewmodel

import android.app.Application
import android.view.View
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import via.rider.frontend.entity.ride.ProposalType
import via.rider.infra.logging.ViaLogger
import via.rider.model.ProposalDeeplinkWrapper
import via.rider.statemachine.events.idle.ProposalDeeplinkResetOriginErrorOkBtnEvent
import via.rider.statemachine.events.proposal.ProposalDeeplinkErrorEvent
import via.rider.statemachine.events.proposal.ProposalDeeplinkIsReadyEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.AuthErrorState
import via.rider.statemachine.states.BaseRiderTripState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.ProposalDeeplinkErrorState
import via.rider.statemachine.states.interfaces.RefreshEmailVerificationStateInterface
import via.rider.statemachine.states.proposal.ProcessingProposalDeeplinkState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.RequestingAcceptProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState
import via.rider.util.ProposalDeeplinkResolver
import via.smvvm.ViewAction
import via.smvvm.ViewModelHost
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener

class TripGlobalViewModel(application: Application) : ViaRiderStateMachineViewModel<BaseRiderTripState<*>>(application), ViewModelHost {
    /**
     * Holds each deeplink resolution subscription so that onCleared can cancel work still in
     * flight.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /** Visibility of the map marker progress animation for the current state */
    fun getMapMarkerProgressVisibility(): Int {
        val currentState = this.getCurrentState()

        var markerVisibility: Int = View.GONE
        // Branch order matters: the two requesting-accept states are tested before the generic
        // ProposalState and IdleState branches, so a state matching several branches takes the
        // first one. Any unmatched state leaves View.GONE.
        when (currentState) {
            is RequestingAcceptProposalState -> {
                // Shows the state's progress animation only when the selected proposal is not
                // PENDING and needs no booking confirmation; for example, a PENDING proposal
                // yields GONE.
                markerVisibility = this.ifStateReturnOrElse(RequestingAcceptProposalState::class.java, { state ->
                    if (state.payload.selectedProposalContainer.type != ProposalType.PENDING &&
                            !state.payload.selectedProposalContainer.proposal.rideInfo.shouldShowBookingConfirmation) {
                        (this.getCurrentState() as ProposalState<*>).mapMarkerProgressAnimationVisibility
                    } else {
                        View.GONE
                    }
                }, (this.getCurrentState() as ProposalState<*>).mapMarkerProgressAnimationVisibility) as Int
            }
            is RequestingAcceptPrescheduleProposalState -> {
                markerVisibility = (this.getCurrentState() as RequestingAcceptPrescheduleProposalState).mapMarkerProgressAnimationVisibility
            }
            is ProposalState<*> -> {
                markerVisibility = (this.getCurrentState() as ProposalState<*>).mapMarkerProgressAnimationVisibility
            }
            is IdleState<*> -> {
                markerVisibility = (this.getCurrentState() as IdleState<*>).mapMarkerProgressAnimationVisibility
            }
            is RefreshEmailVerificationStateInterface, is ProcessingProposalDeeplinkState  -> {
                // Refresh-email and deeplink processing states always show the progress marker
                // without consulting the state.
                markerVisibility = View.VISIBLE
            }
        }

        return markerVisibility
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    override fun onStateChanged(newState: State<*>, previousState: State<*>?, stateChangeType: SpecificStateChangeListener.StateChangeType?) {
        super.onStateChanged(newState, previousState, stateChangeType)
        if (newState is AuthErrorState) {
            this.postViewAction(ViewAction("no_auth_credentials_action", (newState as? AuthErrorState)?.payload as Exception?))
        } else if (this.isCurrentState(ProcessingProposalDeeplinkState::class.java)) {
            handleDeeplink(newState, (newState.statePayload as? IdleStatePayload)?.proposalDeeplink)
        }

    }

    override fun getResetEventFor(fromState: State<*>): Class<out Event<*>>? {
        var event: Class<out Event<*>>? = null
        // Matches exact classes, so only ProposalDeeplinkErrorState itself maps to a reset event;
        // every other state, subclasses included, returns null.
        when (fromState.javaClass){
            ProposalDeeplinkErrorState::class.java -> {
                event = ProposalDeeplinkResetOriginErrorOkBtnEvent::class.java
            }
        }
        return event
    }

    override fun getDeeplinkStateClasses(): List<Class<*>> {
        return listOf(ProposalDeeplinkErrorState::class.java)
    }

    override fun getEventFor(state: State<*>?): Class<out Event<Any>>? {
        return null
    }

    private fun handleDeeplink(newState: State<*>, deeplink: ProposalDeeplinkWrapper?) {
        // unit is null only when deeplink is null; a false result from add, when the container is
        // already disposed, is non-null and does not raise the error event.
        val unit: Boolean? = deeplink?.let {
            // The unchecked cast holds because the deeplink was read from the same
            // IdleStatePayload; without a current map location, the last known location is used.
            disposables.add(ProposalDeeplinkResolver(getApplication(), it, (newState.statePayload as IdleStatePayload).currentMapLocation ?: getLastKnownLocation())
                    .resolveProposal()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ preparedDeeplink -> this.sendEventWithPayload(ProposalDeeplinkIsReadyEvent::class.java, preparedDeeplink) }, {
                        // Resolution failures reach the machine as ProposalDeeplinkErrorEvent
                        // carrying the throwable, the same event used below for a missing
                        // deeplink.
                        this.dispatchEventOfClassWithPayload(ProposalDeeplinkErrorEvent::class.java, it)
                    }))
        }

        if (unit == null) {
            this.dispatchEventOfClassWithPayload(ProposalDeeplinkErrorEvent::class.java, NullPointerException("Proposal deeplink is null"))
        }
    }

    companion object {
        private val logger: ViaLogger = ViaLogger.getLogger(TripGlobalViewModel::class.java)
    }
}
