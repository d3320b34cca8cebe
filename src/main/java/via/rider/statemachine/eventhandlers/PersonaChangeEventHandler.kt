/*
 * Turns toolbar payment and profile-switcher events into a rebuilt state whose core payload
 * carries a PaymentViewPayload, which records the screen the view was opened from and how far a
 * persona change has progressed. The handler is built around one current state and its payload.
 * Each method mutates that shared payload and asks the state machine to rebuild the same state
 * class. A profile change moves from PENDING on the switcher click, to SENT when the request goes
 * out, to SUCCESS on the response. An error clears the payment view and shows an alert instead.
 */
package via.rider.statemachine.eventhandlers

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.interfaces.PayloadWithCore
import via.rider.statemachine.events.toolbar.ChangePersonaErrorEvent
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent
import via.rider.statemachine.events.toolbar.PaymentMethodClickedEvent
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent
import via.rider.statemachine.events.toolbar.ProfileSwitcherClickedEvent
import via.rider.statemachine.payload.PaymentViewPayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState
import via.smvvm.payload.AlertDialogPayload
import via.statemachine.State
import via.statemachine.StateMachine

class PersonaChangeEventHandler(
    private val stateMachine: StateMachine,
    private val state: State<*>,
    private val payload: PayloadWithCore
) {
    /**
     * Branches are checked top to bottom, and any state other than origin, destination or proposal
     * maps to null. That null is passed into PaymentViewPayload as is.
     */
    private fun getAccessFromScreen(state: State<*>): AccessFromScreenEnum? {
        return when {
            state is SetOriginState -> AccessFromScreenEnum.SetPickup
            state is SetDestinationState -> AccessFromScreenEnum.SetDropoff
            state is ProposalState -> AccessFromScreenEnum.Proposal
            else -> null
        }
    }

    fun getState(): State<*> {
        return state
    }

    fun onPaymentMethodClicked(event: PaymentMethodClickedEvent) : State<*> {
        // Opening payment methods carries a null persona status, unlike the three profile-change
        // steps below.
        payload.corePayload.paymentViewPayload = PaymentViewPayload(getAccessFromScreen(state), PaymentViewPayload.PaymentViewAction.OPEN_PAYMENT, null)
        // Rebuilding the same class with the mutated payload keeps the user on the current screen
        // while the view re-renders with the new payment view data.
        return stateMachine.buildState(
            State.builder(state.javaClass).setPayload(payload)
        )
    }

    fun onProfileSwitcherClicked(event: ProfileSwitcherClickedEvent) : State<*> {
        payload.corePayload.paymentViewPayload =  PaymentViewPayload(getAccessFromScreen(state), PaymentViewPayload.PaymentViewAction.CHANGE_PROFILES, PaymentViewPayload.PersonaChangeStatus.PENDING)
        return stateMachine.buildState(
            State.builder(state.javaClass).setPayload(payload)
        )
    }

    fun onChangePersonaRequestSent(event: ChangePersonaRequestSent) : State<*> {
        payload.corePayload.paymentViewPayload = PaymentViewPayload( getAccessFromScreen(state), PaymentViewPayload.PaymentViewAction.CHANGE_PROFILES, PaymentViewPayload.PersonaChangeStatus.SENT)
        return stateMachine.buildState(
            State.builder(state.javaClass).setPayload(payload)
        )
    }

    fun onPersonaChangeResponse(event: PersonaChangeResponseEvent) : State<*> {
        // Only a proposal state leaves its class on success; every other state stays where it is
        // with a SUCCESS status.
        if (state is ProposalState) {
            // This local payload shadows the constructor payload inside the branch. The proposal
            // payload is freshly built from the current proposal state, so the handler's own
            // payload is not touched here.
            val payload =
                ProposalEventHandler2.createProposalPayload((state as ProposalState<*>), stateMachine);
            payload.setIsRebook(true)
            // getState() returns the same state field, so the screen recorded here is always
            // Proposal.
            payload.corePayload.paymentViewPayload = PaymentViewPayload( getAccessFromScreen(getState()), PaymentViewPayload.PaymentViewAction.CHANGE_PROFILES, PaymentViewPayload.PersonaChangeStatus.SUCCESS)
            // Unlike the other handlers, this moves to RequestingProposalState with the
            // rebook-flagged payload instead of rebuilding the proposal state.
            return stateMachine.buildState(State.builder(RequestingProposalState::class.java).setPayload(payload))
        }
        payload.corePayload.paymentViewPayload = PaymentViewPayload( getAccessFromScreen(state), PaymentViewPayload.PaymentViewAction.CHANGE_PROFILES, PaymentViewPayload.PersonaChangeStatus.SUCCESS)
        return stateMachine.buildState(
            State.builder(state.javaClass).setPayload(payload)
        )
    }

    fun onChangePersonaError(event: ChangePersonaErrorEvent) : State<*> {
        // Clearing paymentViewPayload drops whatever persona status was pending or sent. The
        // failure then surfaces only through the alert carrying the event's message.
        payload.corePayload.paymentViewPayload = null
        payload.corePayload.alertDialogPayload =
            AlertDialogPayload
                .Builder()
                .setMessage(event.payload.message)
                .build()
        return stateMachine.buildState(
            State.builder(state.javaClass).setPayload(payload)
        )
    }

}
