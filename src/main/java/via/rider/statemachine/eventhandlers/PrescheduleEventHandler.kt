/*
 * Handles the successful answers and clicks of the preschedule flow, each method turning the
 * current state and its event into the next state. Timeslot answers are collected in the timeslots
 * repository until PrescheduleTimeslotsState can be built. A validation answer passes through
 * ProcessingValidatePrescheduleRideResponseState to PrescheduleProposalsListState. A confirm then
 * runs through PrescheduleRequestingPaymentNonceState and RequestingAcceptPrescheduleProposalState
 * to PrescheduleConfirmationState, whose Done returns to the previous address state. Entering the
 * flow and moving between its steps go through PrescheduleNavigator.enterNextStep. From the
 * proposals list on, the handlers set fields on the state's PrescheduleStatePayload and pass that
 * same object to the next state, until the accept answer builds a new one.
 */
package via.rider.statemachine.eventhandlers

import via.rider.components.tracking.PrescheduleNavigator
import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.frontend.entity.payment.PaymentNonceDetails
import via.rider.frontend.response.PrescheduledTimeslotsResponse
import via.rider.statemachine.events.proposal.ClickConfirmProposalButtonEvent
import via.rider.statemachine.events.proposal.ClickProposalAdapterItemEvent
import via.rider.statemachine.events.proposal.ValidatePreschedulesRideResponseEvent
import via.rider.statemachine.events.proposal.preschedule.AcceptPrescheduleProposalResponseEvent
import via.rider.statemachine.events.proposal.preschedule.ClickEditScheduleEvent
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduleConfirmationDoneEvent
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerNextStepEvent
import via.rider.statemachine.events.proposal.preschedule.PreschedulePaymentNonceResponseEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsResponseEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTravelReasonResponseEvent
import via.rider.statemachine.events.proposal.preschedule.ValidatePrescheduledRideResponseProcessedEvent
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.ProcessingValidatePrescheduleRideResponseStatePayload
import via.rider.statemachine.payload.TimeslotsStatePayload
import via.rider.statemachine.states.proposal.preschedule.PrescheduleConfirmationState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleDetailsState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleRequestingPaymentNonceState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.ProcessingValidatePrescheduleRideResponseState
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.RequestingTravelReasonState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.statemachine.State
import via.statemachine.StateEventPair
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler

/**
 * The preschedule (book ahead) steps between the ones the navigator and the error handler take: the
 * rider asks to schedule (the proposals sheet's schedule button, or the view model's next step), the
 * timeslots come, the chosen time is validated into proposals, one is booked and confirmed.
 */
@AutoEventHandler(
    events = [
        ClickEditScheduleEvent::class,
        FlowTrackerNextStepEvent::class,
        PrescheduleTravelReasonResponseEvent::class,
        PrescheduleTimeslotsResponseEvent::class,
        ValidatePreschedulesRideResponseEvent::class,
        ValidatePrescheduledRideResponseProcessedEvent::class,
        ClickProposalAdapterItemEvent::class,
        ClickConfirmProposalButtonEvent::class,
        PreschedulePaymentNonceResponseEvent::class,
        AcceptPrescheduleProposalResponseEvent::class,
        ClickPrescheduleConfirmationDoneEvent::class,
    ]
)
class PrescheduleEventHandler(stateMachine: StateMachine) : BaseLegacyEventHandler(stateMachine) {

    /**
     * A prescheduled proposal's pick and confirm go here (the on-demand ones stay with the proposal handler); an
     * answer is taken only in the step that waits for it (a late one, the rider gone elsewhere, is refused).
     */
    override val handledStateEventPairs: List<StateEventPair> = listOf(
        StateEventPair(RequestingTravelReasonState::class.java, PrescheduleTravelReasonResponseEvent::class.java),
        StateEventPair(RequestingTimeslotsState::class.java, PrescheduleTimeslotsResponseEvent::class.java),
        StateEventPair(RequestingValidatePrescheduledRideState::class.java, ValidatePreschedulesRideResponseEvent::class.java),
        StateEventPair(ProcessingValidatePrescheduleRideResponseState::class.java, ValidatePrescheduledRideResponseProcessedEvent::class.java),
        StateEventPair(PrescheduleRequestingPaymentNonceState::class.java, PreschedulePaymentNonceResponseEvent::class.java),
        StateEventPair(RequestingAcceptPrescheduleProposalState::class.java, AcceptPrescheduleProposalResponseEvent::class.java),
        StateEventPair(PrescheduleState::class.java, ClickPrescheduleConfirmationDoneEvent::class.java),
        StateEventPair(PrescheduleProposalsListState::class.java, ClickProposalAdapterItemEvent::class.java),
        StateEventPair(PrescheduleProposalsListState::class.java, ClickConfirmProposalButtonEvent::class.java),
    )

    /** The proposals' schedule button: the proposals list is kept to come back to, the flow's steps are schedule then proposals. */
    fun onClickEditSchedule(state: State<*>, event: ClickEditScheduleEvent): State<*> {
        // The key is a literal string, so code that restores this saved state must use exactly the
        // same text. Saving happens before enterNextStep, so the state kept is the one in which
        // the button was pressed.
        stateMachine.savePreviousState(
            "via.rider.statemachine.eventhandlers.ProposalEventHandler.CLICK_EDIT_SCHEDULE_SAVED_STATE_KEY", state
        )
        // Booking steps are tracked, using the feature toggle repository, only on this entry;
        // onFlowTrackerNextStep skips it.
        ProposalEventHandler2.trackBookingSteps(repositoriesContainer.featureToggleRepository)
        return PrescheduleNavigator.enterNextStep(state, repositoriesContainer, stateMachine)
    }

    /** The booking details' travel reasons came: the rider picks one there, and its Next goes on (FlowTrackerNextStepEvent). */
    fun onPrescheduleTravelReasonResponse(state: State<*>, event: PrescheduleTravelReasonResponseEvent): State<*> =
        buildState(State.builder(PrescheduleDetailsState::class.java).setPayload(state.payload))

    /**
     * This is the same navigator call as the schedule button, but it saves no state to come back
     * to and tracks no booking steps.
     */
    fun onFlowTrackerNextStep(state: State<*>, event: FlowTrackerNextStepEvent): State<*> =
        PrescheduleNavigator.enterNextStep(state, repositoriesContainer, stateMachine)

    /**
     * One answer a timeslot method (in the order they were asked); once every method answered, the
     * rider picks from them.
     */
    fun onPrescheduleTimeslotsResponse(state: State<*>, event: PrescheduleTimeslotsResponseEvent): State<*> {
        // The answers are kept in the repository rather than the payload, so they persist across
        // the several events of one round.
        val timeslots = repositoriesContainer.preschedulingTimeslotsRepository
        val answered = timeslots.responseMap
        // A full map means a previous round has finished, so it is emptied and this answer starts
        // a new round. Example with methods [A, B]: the first answer is keyed A (size 1, keep
        // waiting), the second is keyed B (size 2, go on), and a later third answer clears the map
        // and is keyed A again.
        if (answered.size >= timeslots.supportedTimeslotMethods.size) answered.clear()
        // The key is the method at the current count, so answers are matched to methods by arrival
        // order alone. A null payload, or one that is not a PrescheduledTimeslotsResponse, makes
        // the cast throw.
        answered[timeslots.supportedTimeslotMethods.getOrNull(answered.size)] = event.payload as PrescheduledTimeslotsResponse
        // While some methods have not answered, the current state is returned unchanged to await
        // the next answer.
        if (answered.size < timeslots.supportedTimeslotMethods.size) return state
        val payload = state.payload as PrescheduleStatePayload
        // The map is copied into the timeslots payload, so the clear() at the start of the next
        // round does not empty what this state holds. isRebook is carried over from the
        // preschedule payload.
        return buildState(PrescheduleTimeslotsState::class.java, TimeslotsStatePayload(payload, HashMap(answered), payload.isRebook), false)
    }

    /**
     * The raw validate response is stored next to the preschedule payload for the processing
     * state. That state's processed event then leads to the proposals list.
     */
    fun onValidatePreschedulesRideResponse(state: State<*>, event: ValidatePreschedulesRideResponseEvent): State<*> =
        buildState(
            ProcessingValidatePrescheduleRideResponseState::class.java,
            ProcessingValidatePrescheduleRideResponseStatePayload(state.payload as PrescheduleStatePayload, event.payload), false
        )

    /** The validated proposals (the view model put them in the payload) are listed, the first selected. */
    fun onValidatePrescheduledRideResponseProcessed(state: State<*>, event: ValidatePrescheduledRideResponseProcessedEvent): State<*> {
        val payload = state.payload as PrescheduleStatePayload
        // The event's container may be null, leaving nothing selected. The pending map move is set
        // only here, not when the rider later picks in onClickProposalAdapterItem.
        payload.setSelectedProposalContainer(event.payload as ProposalContainer?).setPendingMapMove(true)
        return buildState(PrescheduleProposalsListState::class.java, payload, false)
    }

    fun onClickProposalAdapterItem(state: State<*>, event: ClickProposalAdapterItemEvent): State<*> {
        // A pick rebuilds the same list state on the same payload, changing only the selection.
        val payload = state.payload as PrescheduleStatePayload
        payload.setSelectedProposalContainer(event.payload)
        return buildState(PrescheduleProposalsListState::class.java, payload, false)
    }

    fun onClickConfirmProposalButton(state: State<*>, event: ClickConfirmProposalButtonEvent): State<*> {
        val payload = state.payload as PrescheduleStatePayload
        // The container sent with the confirm event becomes the selection, whatever was picked
        // before. The expired flag is reset before the payment step.
        payload.setSelectedProposalContainer(event.payload).setProposalExpired(false)
        return buildState(PrescheduleRequestingPaymentNonceState::class.java, payload, false)
    }

    /** The payment answer (none for a rider without a card) books the selected proposal. */
    fun onPreschedulePaymentNonceResponse(state: State<*>, event: PreschedulePaymentNonceResponseEvent): State<*> {
        val payload = state.payload as PrescheduleStatePayload
        // The nullable cast lets a missing nonce through, but a payload of another type still
        // throws.
        payload.nonceDetails = event.payload as PaymentNonceDetails?
        return buildState(RequestingAcceptPrescheduleProposalState::class.java, payload, false)
    }

    fun onAcceptPrescheduleProposalResponse(state: State<*>, event: AcceptPrescheduleProposalResponseEvent): State<*> {
        // Unlike the earlier steps, this builds a new PrescheduleStatePayload from the current one
        // instead of changing the current one.
        val payload = PrescheduleStatePayload(state.payload as PrescheduleStatePayload)
        payload.prescheduledRecurringRideResponse = event.payload
        return buildState(PrescheduleConfirmationState::class.java, payload, false)
    }

    /** The booking is confirmed: the map goes back to choosing addresses. */
    fun onClickPrescheduleConfirmationDone(state: State<*>, event: ClickPrescheduleConfirmationDoneEvent): State<*> =
        resetToPreviousAddressState(state)
}
