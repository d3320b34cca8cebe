/*
 * Turns preschedule error events, and the OK clicks on their dialogs, into the next state machine
 * state. Each override takes the current state and the event and returns a new state. Response
 * errors go to a matching error state, whose payload PrescheduleErrorPayloadBuilder derives from
 * both. OK clicks leave the error, either for the timeslots state or through
 * resetToPreviousAddressState. The payment nonce error chooses between an alert state and the
 * proposals list, which buildProposalsListState restores from state history when it can.
 */
package via.rider.statemachine.eventhandlers

import maacom.saptco.R

import via.rider.frontend.error.InvalidTimeError
import via.rider.model.payments.NonceCreationException
import via.rider.statemachine.events.GetCityErrorEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsMethodsResponseErrorEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsResponseErrorEvent
import via.rider.statemachine.events.proposal.preschedule.error.AcceptPrescheduleProposalResponseErrorEvent
import via.rider.statemachine.events.proposal.preschedule.error.ClickAcceptPrescheduleProposalErrorOkEvent
import via.rider.statemachine.events.proposal.preschedule.error.ClickAcceptPrescheduleValidateErrorOkEvent
import via.rider.statemachine.events.proposal.preschedule.error.ClickPrescheduleTimelotsErrorOkEvent
import via.rider.statemachine.events.proposal.preschedule.error.PlusOneTypesErrorEvent
import via.rider.statemachine.events.proposal.preschedule.error.PreschedulePaymentNonceErrorEvent
import via.rider.statemachine.events.proposal.preschedule.error.PrescheduleValidateErrorEvent
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.error.AcceptPrescheduleProposalErrorState
import via.rider.statemachine.states.proposal.preschedule.error.PrescheduleExtraPassengersErrorState
import via.rider.statemachine.states.proposal.preschedule.error.PreschedulePaymentNonceErrorState
import via.rider.statemachine.states.proposal.preschedule.error.PrescheduleTimeslotsErrorState
import via.rider.statemachine.states.proposal.preschedule.error.PrescheduleValidateErrorState
import via.smvvm.payload.AlertDialogPayload
import via.statemachine.State
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler

/**
 * this is the error handler for preschedule statemachine
 */
@AutoEventHandler(
    events = [
        PlusOneTypesErrorEvent::class,
        PrescheduleTimeslotsResponseErrorEvent::class,
        PrescheduleTimeslotsMethodsResponseErrorEvent::class,
        ClickPrescheduleTimelotsErrorOkEvent::class,
        AcceptPrescheduleProposalResponseErrorEvent::class,
        ClickAcceptPrescheduleProposalErrorOkEvent::class,
        ClickAcceptPrescheduleValidateErrorOkEvent::class,
        PrescheduleValidateErrorEvent::class,
        GetCityErrorEvent::class,
        PreschedulePaymentNonceErrorEvent::class
    ]
)
class PrescheduleErrorEventHandler(stateMachine: StateMachine) :
    BaseLegacyEventHandler(stateMachine), ProposalErrorEventHandler {

    /**
     * Requires state to be a PrescheduleState; any other type fails the cast with
     * ClassCastException.
     */
    private fun buildProposalsListState(state: State<*>): State<*> {
        val payload = PrescheduleErrorPayloadBuilder.buildPayload(state as PrescheduleState<*>)
        // A list state found in history keeps its payload, with only the proposal expired flag
        // refreshed from the current state. That flag is written into the payload object held in
        // history before the new state is built from it. Without a list state in history, a fresh
        // PrescheduleProposalsListState is built with setReuseLastState(true).
        val proposalListStateInHistory = stateMachine.getStateInHistoryByClassType(PrescheduleProposalsListState::class.java)
        return if (proposalListStateInHistory != null) {
            (proposalListStateInHistory.payload as PrescheduleStatePayload).setProposalExpired(
                payload.isProposalExpired)
            buildState(proposalListStateInHistory.javaClass, proposalListStateInHistory.payload)
        } else stateMachine.buildState(
            State.builder(PrescheduleProposalsListState::class.java).setReuseLastState(true)
        )
    }

    /**
     * A city lookup failure leads to the same timeslots error state as the timeslot response
     * errors.
     */
    override fun onGetCityError(state: State<*>, event: GetCityErrorEvent): State<*> {
        return buildState(
            PrescheduleTimeslotsErrorState::class.java,
            PrescheduleErrorPayloadBuilder.buildPayload(state, event)
        )
    }

    override fun onAcceptPrescheduleProposalResponseError(state: State<*>, event: AcceptPrescheduleProposalResponseErrorEvent): State<*> {
        return buildState(
            AcceptPrescheduleProposalErrorState::class.java,
            PrescheduleErrorPayloadBuilder.buildPayload(state, event)
        )
    }

    /**
     * Dismissing the timeslots error goes through resetToPreviousAddressState, as does dismissing
     * the validate error.
     */
    override fun onClickPrescheduleTimelotsErrorOk(state: State<*>, event: ClickPrescheduleTimelotsErrorOkEvent): State<*> {
        return resetToPreviousAddressState(state)
    }

    override fun onPlusOneTypesError(state: State<*>, event: PlusOneTypesErrorEvent): State<*> {
        return buildState(
            PrescheduleExtraPassengersErrorState::class.java,
            PrescheduleErrorPayloadBuilder.buildPayload(state, event)
        )
    }

    override fun onPrescheduleValidateError(state: State<*>, event: PrescheduleValidateErrorEvent): State<*> {
        return buildState(
            PrescheduleValidateErrorState::class.java,
            PrescheduleErrorPayloadBuilder.buildPayload(state, event)
        )
    }

    override fun onClickAcceptPrescheduleProposalErrorOk(state: State<*>, event: ClickAcceptPrescheduleProposalErrorOkEvent): State<*> {
        // An InvalidTimeError leads back to PrescheduleTimeslotsState; any other payload resets to
        // the previous address state.
        return if (event.payload is InvalidTimeError) {
            buildState(PrescheduleTimeslotsState::class.java, true)
        } else {
            resetToPreviousAddressState(state)
        }
    }

    override fun onPrescheduleTimeslotsMethodsResponseError(state: State<*>, event: PrescheduleTimeslotsMethodsResponseErrorEvent): State<*> {
        return buildState(
            PrescheduleTimeslotsErrorState::class.java,
            PrescheduleErrorPayloadBuilder.buildPayload(state, event)
        )
    }

    override fun onClickAcceptPrescheduleValidateErrorOk(state: State<*>, event: ClickAcceptPrescheduleValidateErrorOkEvent): State<*> {
        return resetToPreviousAddressState(state)
    }

    /**
     * Shares PrescheduleTimeslotsErrorState with the methods response error and the city error;
     * only the payload built from the event differs.
     */
    override fun onPrescheduleTimeslotsResponseError(state: State<*>, event: PrescheduleTimeslotsResponseErrorEvent): State<*> {
        return buildState(
            PrescheduleTimeslotsErrorState::class.java,
            PrescheduleErrorPayloadBuilder.buildPayload(state, event)
        )
    }

    override fun onPreschedulePaymentNonceError(state: State<*>, event: PreschedulePaymentNonceErrorEvent): State<*> {
        val newState: State<*>
        // Null when the payload is not a NonceCreationException or carries no cancel request code;
        // both cases show the alert.
        val cancelRequestCode = (event.payload as? NonceCreationException)?.cancelRequestCode
        if (cancelRequestCode == null) {
            // Carries the same PrescheduleState cast requirement as buildProposalsListState. The
            // payload then gets an alert dialog with the nonce generation error message.
            val payload = PrescheduleErrorPayloadBuilder.buildPayload(state as PrescheduleState<*>)
            val alertDialogBuilder = AlertDialogPayload.Builder()
            alertDialogBuilder.setMessage(R.string.gpay_error_booking_generate_nonce)
            payload.alertDialogPayload = alertDialogBuilder.build()
            newState = stateMachine.buildState(
                State.builder(PreschedulePaymentNonceErrorState::class.java).setPayload(payload)
            )
        } else {
            // A non-null cancel request code returns to the proposals list with no alert.
            newState = buildProposalsListState(state)
        }
        return newState
    }
}
