/*
 * Turns booking-flow events into the rider state machine's next state while a ride proposal is
 * requested, shown, confirmed, expired or cancelled. Almost every handler takes the current
 * state's payload through createProposalPayload, changes flags, markers, zoom modes or dialogs on
 * it, and asks the state machine to build the next state with it. State that outlives a single
 * event is kept elsewhere. The BookingFlowSteps singleton holds the tracked step list, the state
 * machine holds history and a state saved under a string key, and the repositories container
 * supplies feature toggles and request cancellation. Events come in through ProposalEventsRouter,
 * which calls the override that matches each event type.
 */
package via.rider.statemachine.eventhandlers

import java.util.ArrayList
import maacom.saptco.R
import via.rider.components.tracking.BookingFlowSteps
import via.rider.components.tracking.BookingFlowTrackingStep
import via.rider.components.tracking.PrescheduleNavigator
import via.rider.frontend.entity.payment.PaymentNonceDetails
import via.rider.frontend.entity.ride.ExpenseCodeType
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.model.AddressEntity
import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.model.MarkerType
import via.rider.model.MultiLegZoomType
import via.rider.model.ProposalZoomType
import via.rider.repository.FeatureToggleRepository
import via.rider.statemachine.events.ClickApiErrorDialogButtonEvent
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent
import via.rider.statemachine.events.proposal.ClickBusStationDialogButtonEvent
import via.rider.statemachine.events.proposal.ClickCancelProposalButtonEvent
import via.rider.statemachine.events.proposal.ClickConfirmCancelProposalNegativeButtonEvent
import via.rider.statemachine.events.proposal.ClickConfirmCancelProposalPositiveButtonEvent
import via.rider.statemachine.events.proposal.ClickConfirmProposalButtonEvent
import via.rider.statemachine.events.proposal.ClickExpenseCodeDoneEvent
import via.rider.statemachine.events.proposal.ClickMultiLegZoomButtonLocationEvent
import via.rider.statemachine.events.proposal.ClickMultiLegZoomButtonRouteEvent
import via.rider.statemachine.events.proposal.ClickOnRequestProposalsAgainEvent
import via.rider.statemachine.events.proposal.ClickProposalAdapterItemEvent
import via.rider.statemachine.events.proposal.ClickProposalAdapterPricingBreakdownEvent
import via.rider.statemachine.events.proposal.ClickProposalExpiredNegativeButtonEvent
import via.rider.statemachine.events.proposal.ClickProposalExpiredPositiveButtonEvent
import via.rider.statemachine.events.proposal.ClickProposalPricingBreakdownBackBtnEvent
import via.rider.statemachine.events.proposal.ClickProposalTryAgainEvent
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginDestinationEvent
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginPickupEvent
import via.rider.statemachine.events.proposal.ConfirmProposalEvent
import via.rider.statemachine.events.proposal.GetProposalResponseEvent
import via.rider.statemachine.events.proposal.OnConfirmCancelProposalStateExpiredEvent
import via.rider.statemachine.events.proposal.OnMultiLegAcceptProposalEvent
import via.rider.statemachine.events.proposal.OnMultiLegCloseProposalEvent
import via.rider.statemachine.events.proposal.OnMultiLegClosedEvent
import via.rider.statemachine.events.proposal.OnMultiLegRequestProposalEvent
import via.rider.statemachine.events.proposal.OnMultiLegResetToDestinationEvent
import via.rider.statemachine.events.proposal.OnMultiModalProposalExpiredEvent
import via.rider.statemachine.events.proposal.OnProposalExpenseCodeStateExpiredEvent
import via.rider.statemachine.events.proposal.OnProposalExpiredEvent
import via.rider.statemachine.events.proposal.OnRequestingPaymentNonceProposalExpiredEvent
import via.rider.statemachine.events.proposal.OnTermsAndConditionsProposalExpiredEvent
import via.rider.statemachine.events.proposal.PaymentNonceResponseEvent
import via.rider.statemachine.events.proposal.ProposalBackDialogConfirmationEvent
import via.rider.statemachine.events.proposal.ProposalPricingBreakdownResponseEvent
import via.rider.statemachine.events.proposal.ProposalRequestSentEvent
import via.rider.statemachine.events.proposal.ProposalResponseProcessedEvent
import via.rider.statemachine.events.proposal.ProposalZoomTimerFinishedEvent
import via.rider.statemachine.events.proposal.ShowProposalPricingBreakdownEvent
import via.rider.statemachine.events.proposal.TermsAndConditionsAcceptedEvent
import via.rider.statemachine.events.proposal.TermsAndConditionsRejectedEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRiderMissingCPFErrorPositiveBtnEvent
import via.rider.statemachine.events.proposal.ondemand.OnDemandExtraPassengersResponseEvent
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduledProposalExpiredNegativeButtonEvent
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduledProposalExpiredPositiveButtonEvent
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduledProposalExpiredEvent
import via.rider.statemachine.events.toolbar.ChangePersonaErrorEvent
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent
import via.rider.statemachine.events.toolbar.PaymentMethodClickedEvent
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent
import via.rider.statemachine.events.toolbar.ProfileSwitcherClickedEvent
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.ProposalCpfVerificationStatePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.payload.PublicTransportTimeTableSelectionPayload
import via.rider.statemachine.payload.RequestingTimeslotsMethodsStatePayload
import via.rider.statemachine.payload.RequestingValidatePrescheduledRideStatePayload
import via.rider.statemachine.payload.StartPrescheduleFlowStatePayload
import via.rider.statemachine.states.ConfirmCancelProposalState
import via.rider.statemachine.states.accepted.AcceptedState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.proposal.BusStationDialogState
import via.rider.statemachine.states.proposal.MultilegProposalState
import via.rider.statemachine.states.proposal.OnDemandExtraPassengersState
import via.rider.statemachine.states.proposal.ProcessingProposalResponseState
import via.rider.statemachine.states.proposal.ProposalExpenseCodeState
import via.rider.statemachine.states.proposal.ProposalExpiredState
import via.rider.statemachine.states.proposal.ProposalPricingBreakdownState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.ProposalsListState
import via.rider.statemachine.states.proposal.RequestingAcceptProposalState
import via.rider.statemachine.states.proposal.RequestingOnDemandExtraPassengersState
import via.rider.statemachine.states.proposal.RequestingPaymentNonceState
import via.rider.statemachine.states.proposal.RequestingProposalPricingBreakdownResponseState
import via.rider.statemachine.states.proposal.RequestingWebVerificationDetailsProposalState
import via.rider.statemachine.states.proposal.ShowTermsAndConditionsState
import via.rider.statemachine.states.proposal.TermsAndConditionsAcceptedState
import via.rider.statemachine.states.proposal.TermsAndConditionsRejectedState
import via.rider.statemachine.states.proposal.error.GetProposalBottomSheetErrorState
import via.rider.statemachine.states.proposal.error.GetProposalErrorState
import via.rider.statemachine.states.proposal.error.GetProposalShowBottomSheetErrorState
import via.rider.statemachine.states.proposal.error.ProposalPricingBreakdownUnavailableErrorState
import via.rider.statemachine.states.proposal.preschedule.ConfirmCancelPrescheduledProposalState
import via.rider.statemachine.states.proposal.preschedule.IPrescheduleStepState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleRequestingPaymentNonceState
import via.rider.statemachine.states.proposal.preschedule.PrescheduledProposalExpiredState
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.rider.statemachine.states.proposal.preschedule.StartPrescheduleFlowState
import via.rider.util.AnnouncementUtils
import via.rider.util.LatLngConverter
import via.rider.util.RecentAddressRecorder
import via.smvvm.payload.AlertDialogPayload
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.StateEventPair
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler
import via.statemachine.utils.ObjectUtils

/**
 * Declares the event types this handler covers. Each entry here has a matching override below,
 * named after its event.
 */
@AutoEventHandler(
        events = [DestinationIsReadyForProposalEvent::class,
            ProposalRequestSentEvent::class,
            GetProposalResponseEvent::class,
            ProposalZoomTimerFinishedEvent::class,
            ClickConfirmProposalButtonEvent::class,
            ClickProposalZoomButtonOriginPickupEvent::class,
            ClickProposalZoomButtonOriginDestinationEvent::class,
            ProposalResponseProcessedEvent::class,
            ClickProposalTryAgainEvent::class,
            ClickActivityBackButtonEvent::class,
            ProposalBackDialogConfirmationEvent::class,
            ClickProposalAdapterItemEvent::class,
            ClickProposalAdapterPricingBreakdownEvent::class,
            ShowProposalPricingBreakdownEvent::class,
            OnProposalExpiredEvent::class,
            ClickProposalExpiredPositiveButtonEvent::class,
            ClickProposalExpiredNegativeButtonEvent::class,
            ClickCancelProposalButtonEvent::class,
            ClickConfirmCancelProposalPositiveButtonEvent::class,
            ClickConfirmCancelProposalNegativeButtonEvent::class,
            ProposalPricingBreakdownResponseEvent::class,
            ClickProposalPricingBreakdownBackBtnEvent::class,
            PaymentMethodClickedEvent::class,
            ProfileSwitcherClickedEvent::class,
            ChangePersonaRequestSent::class,
            ChangePersonaErrorEvent::class,
            PersonaChangeResponseEvent::class,
            PaymentNonceResponseEvent::class,
            ClickExpenseCodeDoneEvent::class,
            OnMultiLegClosedEvent::class,
            OnMultiLegCloseProposalEvent::class,
            OnMultiLegAcceptProposalEvent::class,
            OnMultiLegRequestProposalEvent::class,
            OnMultiLegResetToDestinationEvent::class,
            ClickBusStationDialogButtonEvent::class,
            ClickOnRequestProposalsAgainEvent::class,
            OnDemandExtraPassengersResponseEvent::class,
            ConfirmProposalEvent::class,
            TermsAndConditionsAcceptedEvent::class,
            TermsAndConditionsRejectedEvent::class,
            OnTermsAndConditionsProposalExpiredEvent::class,
            OnRequestingPaymentNonceProposalExpiredEvent::class,
            OnProposalExpenseCodeStateExpiredEvent::class,
            OnConfirmCancelProposalStateExpiredEvent::class,
            AcceptProposalRiderMissingCPFErrorPositiveBtnEvent::class,
            OnPrescheduledProposalExpiredEvent::class,
            ClickPrescheduledProposalExpiredPositiveButtonEvent::class,
            ClickPrescheduledProposalExpiredNegativeButtonEvent::class,
            OnMultiModalProposalExpiredEvent::class,
            FlowTrackerPreviousStepEvent::class,
            ClickMultiLegZoomButtonLocationEvent::class,
            ClickMultiLegZoomButtonRouteEvent::class
        ]
)
/**
 * Declares no fields of its own. Everything it reads or changes comes from the base class: the
 * state machine, the repositories container, and the buildState, buildEvent, leaveProposalFlow and
 * resetToPreviousAddressState helpers. Every override returns the state to move to, which may be
 * the state it was given.
 */
class ProposalEventHandler2(stateMachine: StateMachine)
    : BaseLegacyEventHandler(stateMachine), ProposalEventsHandler {

    // Maps the upcoming booking step to a loader mode. The next completed step is preferred, and
    // the next pending step is used only when there is none. Example: with no completed step ahead
    // and EXTRA_PASSENGERS next, the result is EXTRA_PASSENGERS_SKELETON. With PROPOSALS next, or
    // no step at all, it falls through to PROPOSAL_SPINNER.
    private fun resolveLoaderMode(): BookingFlowStepsLoaderMode {
        val nextCompletedStep = BookingFlowSteps.getInstance().getNextCompletedStep()
                ?: BookingFlowSteps.getInstance().getNextStep()

        // Kotlin's == is null-safe, so a null step name matches no branch and ends in the spinner
        // mode instead of throwing.
        return if (BookingFlowTrackingStep.DETAILS.name == nextCompletedStep) {
            BookingFlowStepsLoaderMode.DETAILS_SKELETON
        } else if (BookingFlowTrackingStep.EXTRA_PASSENGERS.name == nextCompletedStep) {
            BookingFlowStepsLoaderMode.EXTRA_PASSENGERS_SKELETON
        } else if (BookingFlowTrackingStep.SCHEDULE.name == nextCompletedStep) {
            BookingFlowStepsLoaderMode.SCHEDULE_SKELETON
        } else if (BookingFlowTrackingStep.LOADER.name == nextCompletedStep) {
            BookingFlowStepsLoaderMode.LOADER_SKELETON
        } else {
            BookingFlowStepsLoaderMode.PROPOSAL_SPINNER
        }
    }

    // Builds a new proposal payload from the accepted ride's heartbeat, for use by
    // onTryAgainClick. The origin address comes from shortDescription and the destination address
    // from description. Any null link in the heartbeat chain leaves that field unset instead of
    // failing.
    private fun buildPayloadFromHeartBeat(state: AcceptedState): ProposalStatePayload {
        val payload = ProposalStatePayload(CorePayload())
        val heartBeatResponse = state.payload.heartBeatResponse
        val origin = heartBeatResponse?.currentRideDetails?.rideInfo?.origin
        if (origin != null) {
            origin.shortDescription?.let {
                payload.originAddress = AddressEntity(it)
            }
            // The backend LatLng is stored even when converting it to a Google LatLng gives null;
            // in that case only the marker is skipped.
            origin.latlng?.let { backendLatLng ->
                LatLngConverter.toGoogleLatLng(backendLatLng)?.let {
                    payload.setMarker(MarkerType.ORIGIN_MARKER, it)
                }
                payload.originLatLng = backendLatLng
            }
        }
        val destination = heartBeatResponse?.currentRideDetails?.rideInfo?.destination
        if (destination != null) {
            destination.description?.let {
                payload.destinationAddress = AddressEntity(it)
            }
            // Same rule as for the origin: the destination coordinate is kept whether or not its
            // marker could be placed.
            destination.latlng?.let { backendLatLng ->
                LatLngConverter.toGoogleLatLng(backendLatLng)?.let {
                    payload.setMarker(MarkerType.DESTINATION_MARKER, it)
                }
                payload.destinationLatLng = backendLatLng
            }
        }
        return payload
    }

    // Decides where back or cancel goes from the expense code screen. An open keyboard is handled
    // first: the same state class is rebuilt with keyboardOpen false, so the press only closes the
    // keyboard. Otherwise the latest ProposalsListState in history is rebuilt from its own
    // payload. With no list state in history, the state machine is asked for a ProposalsListState
    // that reuses the last one.
    private fun returnToProposalsList(state: State<*>): State<*> {
        var newState: State<*>
        val proposalPayload = createProposalPayload(state, stateMachine)
        val lastProposalListState = stateMachine.getStateInHistoryByClassType(
                ProposalsListState::class.java) as ProposalsListState?
        if (proposalPayload.corePayload.keyboardOpen) {
            proposalPayload.corePayload.keyboardOpen = false
            newState = stateMachine.buildState(State.builder(state.javaClass).setPayload(proposalPayload))
        } else if (lastProposalListState != null) {
            // The history payload is changed in place before it is rebuilt. This carries an expiry
            // seen on the expense screen back to the list.
            lastProposalListState.getPayload().setProposalExpired(proposalPayload.isProposalExpired)
            newState = lastProposalListState.javaClass
                    .let { buildState(it, lastProposalListState.payload) }
        } else {
            newState = stateMachine.buildState(
                    State.builder(ProposalsListState::class.java).setReuseLastState(true))
        }
        return newState
    }

    // Rebuilds the current state class with the expired flag set, so the rider stays on the same
    // screen. Other handlers act on the flag later, such as onConfirmCancelProposalNegativeClick,
    // returnToProposalsList and onMultiLegClosed.
    private fun expireProposalState(state: State<*>): State<*> {
        val stateBuilder = State.builder(state.javaClass)
        val proposalPayload = createProposalPayload(state, stateMachine)
        proposalPayload.setProposalExpired(true)
        return stateMachine.buildState(stateBuilder.setPayload(proposalPayload))
    }

    // Writes the tracked step list for on-demand booking and returns whether the extra passengers
    // question is allowed. DETAILS comes first when notes or the travel reason popup is on,
    // EXTRA_PASSENGERS comes next when allowed, and PROPOSALS is always last. When neither feature
    // is on, the list is cleared. Example: extra passengers allowed with both detail toggles off
    // gives [EXTRA_PASSENGERS, PROPOSALS] and returns true.
    private fun configureTrackingSteps(featureToggleRepository: FeatureToggleRepository): Boolean {
        val isAddExtraPassengerQuestionAllowed = featureToggleRepository.isAddExtraPassengerStepAllowed
        val shouldMakeDetailsStepMandatory =
                featureToggleRepository.isPickupAndDropoffNotesEnabled || featureToggleRepository.isShowTravelReasonPopup

        if (isAddExtraPassengerQuestionAllowed || shouldMakeDetailsStepMandatory) {
            val steps: MutableList<String> = ArrayList()
            if (shouldMakeDetailsStepMandatory) {
                steps.add(BookingFlowTrackingStep.DETAILS.name)
            }
            if (isAddExtraPassengerQuestionAllowed) {
                steps.add(BookingFlowTrackingStep.EXTRA_PASSENGERS.name)
            }
            steps.add(BookingFlowTrackingStep.PROPOSALS.name)
            BookingFlowSteps.getInstance().setSteps(steps)

            // SCHEDULE is marked completed here without being added to the list set just above.
            // This happens only on the branch where some list is set.
            if (featureToggleRepository.allowPreschedulingRides()) {
                BookingFlowSteps.getInstance().markCompleted(BookingFlowTrackingStep.SCHEDULE.name)
            }
        } else {
            // With nothing to track, an empty list replaces any steps left from an earlier
            // booking.
            BookingFlowSteps.getInstance().setSteps(emptyList())
        }
        return isAddExtraPassengerQuestionAllowed
    }

    // Second half of the two-step zoom. onProposalResponseProcessed starts the timer with an
    // origin-to-destination view; when the timer ends, the same state is rebuilt with the timer
    // off and a pending camera move to origin and pickup.
    override fun onProposalZoomTimerFinished(state: State<*>, event: ProposalZoomTimerFinishedEvent): State<*> {
        val stateBuilder = State.builder(state.javaClass)
        return stateMachine.buildState(stateBuilder.setPayload(createProposalPayload(state, stateMachine)
                .setStartZoomChangeTimer(false)
                .setPendingMapMove(true)
                .setProposalZoomType(ProposalZoomType.ORIGIN_PICKUP)))
    }

    // Stores the raw proposal response on the payload and moves to
    // ProcessingProposalResponseState. ProposalResponseProcessedEvent later brings the selected
    // proposal into the list state.
    override fun onGetProposalResponse(state: State<*>, event: GetProposalResponseEvent): State<*> {
        val stateBuilder = State.builder(ProcessingProposalResponseState::class.java)
        return stateMachine.buildState(stateBuilder.setPayload(createProposalPayload(state, stateMachine)
                .setProposalResponse(event.payload)))
    }

    // The expiry events for multi-modal, terms, payment nonce, expense code and confirm-cancel
    // screens all use expireProposalState. The rider stays on the screen, and only the expired
    // flag changes.
    override fun onMultiModalProposalExpired(state: State<*>, event: OnMultiModalProposalExpiredEvent): State<*> {
        return expireProposalState(state)
    }

    override fun onTermsAndConditionsProposalExpired(state: State<*>, event: OnTermsAndConditionsProposalExpiredEvent): State<*> {
        return expireProposalState(state)
    }

    override fun onRequestingPaymentNonceProposalExpired(state: State<*>, event: OnRequestingPaymentNonceProposalExpiredEvent): State<*> {
        return expireProposalState(state)
    }

    // Accepting a multi-leg proposal goes straight to requesting a payment nonce. It skips the
    // expense code and terms checks that onConfirmProposalButtonClick applies.
    override fun onMultiLegAcceptProposal(state: State<*>, event: OnMultiLegAcceptProposalEvent): State<*> {
        val stateBuilder = State.builder(RequestingPaymentNonceState::class.java)
        return stateMachine.buildState(stateBuilder.setPayload(createProposalPayload(state, stateMachine)))
    }

    override fun onProposalExpenseCodeStateExpired(state: State<*>, event: OnProposalExpenseCodeStateExpiredEvent): State<*> {
        return expireProposalState(state)
    }

    // Closing a multi-leg proposal drops it through the base reset. onMultiLegClosed, by contrast,
    // restores the saved list state.
    override fun onMultiLegCloseProposal(state: State<*>, event: OnMultiLegCloseProposalEvent): State<*> {
        return resetToPreviousAddressState(state)
    }

    // Enters the list with the offer timer running and the zoom timer started. The first view fits
    // origin and destination, and onProposalZoomTimerFinished later narrows it to origin and
    // pickup. Pickup and dropoff markers come from the selected proposal's ride info; a null
    // anywhere in that chain reaches toGoogleLatLng as null.
    override fun onProposalResponseProcessed(state: State<*>, event: ProposalResponseProcessedEvent): State<*> {
        return stateMachine.buildState(State.builder(ProposalsListState::class.java)
                .setPayload(createProposalPayload(state, stateMachine)
                        .setIsStartProposalTimer(true)
                        .setStartZoomChangeTimer(true)
                        .setPendingMapMove(true)
                        .setProposalZoomType(ProposalZoomType.ORIGIN_DESTINATION)
                        .setMarker(MarkerType.DROPOFF_MARKER,
                                LatLngConverter.toGoogleLatLng(
                                        event.payload?.proposal?.rideInfo?.dropoff?.location?.latlng))
                        .setMarker(MarkerType.PICKUP_MARKER,
                                LatLngConverter.toGoogleLatLng(
                                        event.payload?.proposal?.rideInfo?.pickup?.location?.latlng))
                        .setSelectedProposalContainer(event.payload)))
    }

    // Keeps the current state and changes only the camera request. The event payload is cast to a
    // padding map and may be null.
    override fun onZoomOriginDestinationClick(state: State<*>, event: ClickProposalZoomButtonOriginDestinationEvent): State<*> {
        val stateBuilder = State.builder(state.javaClass)
        return stateMachine.buildState(stateBuilder.setPayload(createProposalPayload(state, stateMachine)
                .setMapPaddings(event.payload as Map<PaddingSides, Int>?)
                .setPendingMapMove(true)
                .setProposalZoomType(ProposalZoomType.ORIGIN_DESTINATION)))
    }

    // Moves to ProposalExpiredState from any state. A yes/no dialog is attached unless a payment
    // nonce is being requested, either on-demand or prescheduled; in those two states the payload
    // goes on without a dialog. The dialog is not cancelable, so the rider has to press one of its
    // buttons.
    override fun onProposalExpired(state: State<*>, event: OnProposalExpiredEvent): State<*> {
        val proposalPayload = createProposalPayload(state, stateMachine)
        if (state !is PrescheduleRequestingPaymentNonceState && state !is RequestingPaymentNonceState) {
            proposalPayload.corePayload.alertDialogPayload = AlertDialogPayload.Builder()
                    .setMessage(R.string.proposal_expired)
                    .setPositiveButton(R.string.yes)
                    .setNegativeButton(R.string.no)
                    .setCancelable(false)
                    .build()
        }
        val newState = stateMachine.buildState(State.builder(ProposalExpiredState::class.java)
                .setPayload(proposalPayload))
        return newState
    }

    // Declining a new request after expiry leaves the proposal through the base reset to the
    // previous address state.
    override fun onProposalExpiredNegativeClick(state: State<*>, event: ClickProposalExpiredNegativeButtonEvent): State<*> {
        return resetToPreviousAddressState(state)
    }

    // Accepting the terms only moves to TermsAndConditionsAcceptedState with the unchanged
    // payload. Rejecting them, further down, does the same with the rejected state.
    override fun onTermsAndConditionsAccepted(state: State<*>, event: TermsAndConditionsAcceptedEvent): State<*> {
        val stateBuilder = State.builder(TermsAndConditionsAcceptedState::class.java)
        return stateMachine.buildState(stateBuilder.setPayload(createProposalPayload(state, stateMachine)))
    }

    // setReuseLastState(false) makes the machine build a new requesting state instead of reusing
    // one from history.
    override fun onProposalAdapterPricingBreakdownClick(state: State<*>, event: ClickProposalAdapterPricingBreakdownEvent): State<*> {
        val stateBuilder = State.builder(RequestingProposalPricingBreakdownResponseState::class.java)
        return stateMachine.buildState(stateBuilder
                .setPayload(createProposalPayload(state, stateMachine))
                .setReuseLastState(false))
    }

    // Outstanding proposal requests are cancelled first, and then the base class leaves the
    // proposal flow. The same order is used for the cancel and back buttons on requesting and
    // error states.
    override fun onConfirmCancelProposalPositiveClick(state: State<*>, event: ClickConfirmCancelProposalPositiveButtonEvent): State<*> {
        repositoriesContainer.proposalsRepository.cancelAllProposalRelatedRequests()
        return leaveProposalFlow(state)
    }

    override fun onConfirmCancelProposalStateExpired(state: State<*>, event: OnConfirmCancelProposalStateExpiredEvent): State<*> {
        return expireProposalState(state)
    }

    // Ends the expense code branch of onConfirmProposalButtonClick. The entered data is stored on
    // the payload before the payment nonce request starts.
    override fun onExpenseCodeDoneClick(state: State<*>, event: ClickExpenseCodeDoneEvent): State<*> {
        val stateBuilder = State.builder(RequestingPaymentNonceState::class.java)
        val proposalPayload = createProposalPayload(state, stateMachine)
        proposalPayload.expenseCodeEntryPayload = event.payload
        return stateMachine.buildState(stateBuilder.setPayload(proposalPayload))
    }

    // Multi-leg zoom sets MultiLegZoomType instead of ProposalZoomType. Like the other zoom
    // buttons, it keeps the current state class and takes the padding map from the event.
    override fun onMultiLegZoomRouteClick(state: State<*>, event: ClickMultiLegZoomButtonRouteEvent): State<*> {
        val stateBuilder = State.builder(state.javaClass)
        return stateMachine.buildState(stateBuilder.setPayload(createProposalPayload(state, stateMachine)
                .setMapPaddings(event.payload as Map<PaddingSides, Int>?)
                .setPendingMapMove(true)
                .setMultiLegZoomType(MultiLegZoomType.ROUTE)))
    }

    // Rejection moves to TermsAndConditionsRejectedState with the same payload. It does not leave
    // the flow by itself.
    override fun onTermsAndConditionsRejected(state: State<*>, event: TermsAndConditionsRejectedEvent): State<*> {
        val stateBuilder = State.builder(TermsAndConditionsRejectedState::class.java)
        return stateMachine.buildState(stateBuilder.setPayload(createProposalPayload(state, stateMachine)))
    }

    // Same as the route zoom, except the camera targets the rider's location through
    // MultiLegZoomType.LOCATION.
    override fun onMultiLegZoomLocationClick(state: State<*>, event: ClickMultiLegZoomButtonLocationEvent): State<*> {
        val stateBuilder = State.builder(state.javaClass)
        return stateMachine.buildState(stateBuilder.setPayload(
                createProposalPayload(state, stateMachine)
                        .setMapPaddings(event.payload as Map<PaddingSides, Int>?)
                        .setPendingMapMove(true)
                        .setMultiLegZoomType(MultiLegZoomType.LOCATION)))
    }

    // Reuses the current payload when it is already a PrescheduleStatePayload, so preschedule
    // fields are kept. Otherwise it wraps a proposal payload. Unlike onProposalExpired, this
    // always attaches the yes/no dialog, including during payment nonce requests.
    override fun onPrescheduledProposalExpired(state: State<*>, event: OnPrescheduledProposalExpiredEvent): State<*> {
        val proposalPayload: ProposalStatePayload = if (state.payload is PrescheduleStatePayload) {
            state.payload as PrescheduleStatePayload
        } else {
            PrescheduleStatePayload(createProposalPayload(state, stateMachine))
        }
        proposalPayload.corePayload.alertDialogPayload = AlertDialogPayload.Builder()
                .setMessage(R.string.proposal_expired)
                .setPositiveButton(R.string.yes)
                .setNegativeButton(R.string.no)
                .setCancelable(false)
                .build()
        val newState = stateMachine.buildState(State.builder(PrescheduledProposalExpiredState::class.java)
                .setPayload(proposalPayload))
        return newState
    }

    // In the three listed states, the zoom button fits origin and destination instead of origin
    // and pickup. Example: pressed in RequestingProposalState, the payload gets
    // ORIGIN_DESTINATION; pressed in ProposalsListState, it gets ORIGIN_PICKUP.
    override fun onZoomOriginPickupClick(state: State<*>, event: ClickProposalZoomButtonOriginPickupEvent): State<*> {
        val proposalZoomType: ProposalZoomType =
                if (ObjectUtils.isExactInstanceOfAny(state,
                                RequestingProposalState::class.java,
                                ProcessingProposalResponseState::class.java,
                                GetProposalBottomSheetErrorState::class.java)) {
                    ProposalZoomType.ORIGIN_DESTINATION
                } else {
                    ProposalZoomType.ORIGIN_PICKUP
                }

        val stateBuilder = State.builder(state.javaClass)
        return stateMachine.buildState(stateBuilder
                .setPayload(createProposalPayload(state, stateMachine)
                        .setMapPaddings(event.payload as Map<PaddingSides, Int>?)
                        .setPendingMapMove(true)
                        .setProposalZoomType(proposalZoomType)))
    }

    // Answers no to the cancel confirmation. The preschedule check must come first: a
    // PrescheduleStatePayload is also a ProposalStatePayload, so testing the general case first
    // would send an expired preschedule proposal to the on-demand expired state. When nothing has
    // expired, the machine's previous state is returned and the rider goes back to where the
    // cancel started.
    override fun onConfirmCancelProposalNegativeClick(state: State<*>, event: ClickConfirmCancelProposalNegativeButtonEvent): State<*> {
        if (state.payload is PrescheduleStatePayload
                && (state.payload as PrescheduleStatePayload?)?.isProposalExpired == true) {
            // The expiry event is rebuilt from the payload's selected proposal, so the expired
            // handler receives the same data a real expiry would carry.
            return onPrescheduledProposalExpired(state, buildEvent(
                    OnPrescheduledProposalExpiredEvent::class.java,
                    (state.payload as PrescheduleStatePayload).selectedProposalContainer))
        }
        if (state.payload is ProposalStatePayload
                && (state.payload as ProposalStatePayload).isProposalExpired) {
            return onProposalExpired(state, buildEvent(OnProposalExpiredEvent::class.java,
                    (state.payload as ProposalStatePayload).selectedProposalContainer))
        } else {
            return stateMachine.previousState
        }
    }

    // Saying yes after expiry starts a new request with the rebook flag set, keeping the origin,
    // destination and markers already on the payload.
    override fun onProposalExpiredPositiveClick(state: State<*>, event: ClickProposalExpiredPositiveButtonEvent): State<*> {
        val stateBuilder = State.builder(RequestingProposalState::class.java)
        return stateMachine.buildState(stateBuilder
                .setPayload(createProposalPayload(state, stateMachine)
                        .setIsRebook(true)))
    }

    // Handles the cancel button by the state's type. Multi-leg is restored to the list. The
    // expense code screen returns to the list. The show-bottom-sheet error resets the address.
    // Requesting, error and extra passenger states cancel requests and leave. The list, breakdown
    // and confirm-cancel states ask for confirmation. Preschedule steps use their own confirmation
    // state. Any other state moves to the next tracked step when one is active, and is otherwise
    // returned unchanged.
    override fun onCancelProposalClick(currentState: State<*>, event: ClickCancelProposalButtonEvent): State<*> {
        if (currentState is MultilegProposalState) {
            return onMultiLegClosed(currentState,
                    buildEvent(OnMultiLegClosedEvent::class.java) as OnMultiLegClosedEvent)
        } else if (currentState is ProposalExpenseCodeState) {
            return returnToProposalsList(currentState)
        } else if (currentState is GetProposalShowBottomSheetErrorState) {
            return resetToPreviousAddressState(currentState)
        } else if (currentState is RequestingProposalState
                || currentState is GetProposalErrorState
                || currentState is OnDemandExtraPassengersState) {
            repositoriesContainer.proposalsRepository.cancelAllProposalRelatedRequests()
            return leaveProposalFlow(currentState)
        } else if (currentState is ProposalsListState
                || currentState is ProposalPricingBreakdownState
                || currentState is ConfirmCancelProposalState) {
            val payload = createProposalPayload(currentState, stateMachine)
            // proposalCancelledDialog is a getter, so each read builds a new dialog payload
            // instead of sharing one instance.
            payload.corePayload.alertDialogPayload = proposalCancelledDialog

            val stateBuilder = State.builder(ConfirmCancelProposalState::class.java)
            return stateMachine.buildState(stateBuilder.setPayload(payload))
        } else if (currentState is IPrescheduleStepState<*>) {
            // On a preschedule step the rider is asked to confirm the cancellation.
            var payload = createProposalPayload(currentState, stateMachine)
            payload.corePayload.alertDialogPayload = proposalCancelledDialog

            val stateBuilder = State.builder(ConfirmCancelPrescheduledProposalState::class.java)
            return stateMachine.buildState(stateBuilder.setPayload(payload))
        } else {
            // Any other state: move within the tracked booking flow if a step is active.
            if (BookingFlowSteps.getInstance().getCurrentStep() != null) {
                return PrescheduleNavigator.navigateNext(currentState, repositoriesContainer, stateMachine)
            }
        }
        return currentState
    }

    // A direct confirm event skips the branching in onConfirmProposalButtonClick and requests a
    // payment nonce with the current payload.
    override fun onConfirmProposal(state: State<*>, event: ConfirmProposalEvent): State<*> {
        val stateBuilder = State.builder(RequestingPaymentNonceState::class.java)
        return stateMachine.buildState(stateBuilder
                .setPayload(createProposalPayload(state, stateMachine)))
    }

    // Pressing the bus station dialog button leaves the proposal through the base reset to the
    // previous address state.
    override fun onBusStationDialogButtonClick(state: State<*>, event: ClickBusStationDialogButtonEvent): State<*> {
        return resetToPreviousAddressState(state)
    }

    // Back mirrors the cancel button with these differences. GetProposalBottomSheetErrorState
    // resets the address. GetProposalShowBottomSheetErrorState and
    // RequestingOnDemandExtraPassengersState cancel requests and leave. Preschedule steps and
    // tracked-step navigation are not handled, so any unmatched state is returned unchanged.
    override fun onActivityBackClick(state: State<*>, event: ClickActivityBackButtonEvent): State<*> {
        if (state is MultilegProposalState) {
            return onMultiLegClosed(state,
                    buildEvent(OnMultiLegClosedEvent::class.java) as OnMultiLegClosedEvent)
        } else if (state is ProposalExpenseCodeState) {
            return returnToProposalsList(state)
        } else if (state is GetProposalBottomSheetErrorState) {
            return resetToPreviousAddressState(state)
        } else if (state is RequestingProposalState
                || state is GetProposalErrorState
                || state is OnDemandExtraPassengersState
                || state is RequestingOnDemandExtraPassengersState
                || state is GetProposalShowBottomSheetErrorState) {
            repositoriesContainer.proposalsRepository.cancelAllProposalRelatedRequests()
            return leaveProposalFlow(state)
        } else if (ObjectUtils.isInstanceOfAny(state,
                        ProposalsListState::class.java, ProposalPricingBreakdownState::class.java, RequestingProposalState::class.java)) {
            val payload = createProposalPayload(state, stateMachine)
            payload.corePayload.alertDialogPayload = proposalCancelledDialog

            val stateBuilder = State.builder(ConfirmCancelProposalState::class.java)
            return stateMachine.buildState(stateBuilder.setPayload(payload))
        }
        return state
    }

    // Declining after a preschedule expiry goes back through the base reset, the same as on-demand
    // expiry.
    override fun onPrescheduledProposalExpiredNegativeClick(state: State<*>, event: ClickPrescheduledProposalExpiredNegativeButtonEvent): State<*> {
        return resetToPreviousAddressState(state)
    }

    // Persona and payment method events go to a PersonaChangeEventHandler built from the current
    // state and its proposal payload. That handler decides the next state.
    override fun onChangePersonaRequestSent(state: State<*>, event: ChangePersonaRequestSent): State<*> {
        val proposalPayload = createProposalPayload(state, stateMachine)
        return PersonaChangeEventHandler(stateMachine, state, proposalPayload)
                .onChangePersonaRequestSent(event)
    }

    override fun onPersonaChangeResponse(state: State<*>, event: PersonaChangeResponseEvent): State<*> {
        val proposalPayload = createProposalPayload(state, stateMachine)
        return PersonaChangeEventHandler(stateMachine, state, proposalPayload)
                .onPersonaChangeResponse(event)
    }

    // Builds a CPF verification payload around the proposal payload. The web view state comes from
    // the event's announcement and stays null when there is no announcement.
    override fun onMissingCpfErrorPositiveClick(state: State<*>, event: AcceptProposalRiderMissingCPFErrorPositiveBtnEvent): State<*> {
        val proposalPayload = createProposalPayload(state, stateMachine)
        val payload = ProposalCpfVerificationStatePayload(proposalPayload)
        val webVerificationState = event.payload.announcement?.webViewState
        payload.webVerificationState = webVerificationState

        return buildState(RequestingWebVerificationDetailsProposalState::class.java, payload)
    }

    // Stepping back in the flow tracker uses PrescheduleNavigator.navigateNext, the same call the
    // cancel button makes for tracked steps. The state choice is left to that navigator.
    override fun onFlowTrackerPreviousStep(state: State<*>, event: FlowTrackerPreviousStepEvent): State<*> {
        return PrescheduleNavigator.navigateNext(state, repositoriesContainer, stateMachine)
    }

    override fun onChangePersonaError(state: State<*>, event: ChangePersonaErrorEvent): State<*> {
        val proposalPayload = createProposalPayload(state, stateMachine)
        return PersonaChangeEventHandler(stateMachine, state, proposalPayload)
                .onChangePersonaError(event)
    }

    // Saying yes after a preschedule expiry goes through onTryAgainClick with a built try-again
    // event. The rebook flag, passenger count handling and the on-demand blocking toggle apply
    // just as they do for a normal try again.
    override fun onPrescheduledProposalExpiredPositiveClick(state: State<*>, event: ClickPrescheduledProposalExpiredPositiveButtonEvent): State<*> {
        return onTryAgainClick(state, buildEvent(ClickProposalTryAgainEvent::class.java) as ClickProposalTryAgainEvent)
    }

    // State and event pairs this handler declares. Persona, payment method, API error dialog and
    // confirm-cancel button events are paired with the ProposalState base. The back button is
    // listed for each concrete state, and the confirm button only for the list and the breakdown.
    // A new pair is built on every read.
    override val handledStateEventPairs: List<StateEventPair> get() {
        return listOf<StateEventPair>(
                StateEventPair(ProposalState::class.java, PaymentMethodClickedEvent::class.java),
                StateEventPair(ProposalState::class.java, ClickApiErrorDialogButtonEvent::class.java),
                StateEventPair(ProposalState::class.java, ProfileSwitcherClickedEvent::class.java),
                StateEventPair(ProposalState::class.java, ChangePersonaRequestSent::class.java),
                StateEventPair(ProposalState::class.java, ChangePersonaErrorEvent::class.java),
                StateEventPair(ProposalState::class.java, PersonaChangeResponseEvent::class.java),
                StateEventPair(ProposalExpenseCodeState::class.java, ClickActivityBackButtonEvent::class.java),
                StateEventPair(GetProposalBottomSheetErrorState::class.java, ClickActivityBackButtonEvent::class.java),
                StateEventPair(GetProposalErrorState::class.java, ClickActivityBackButtonEvent::class.java),
                StateEventPair(ProposalsListState::class.java, ClickActivityBackButtonEvent::class.java),
                StateEventPair(ProposalPricingBreakdownState::class.java, ClickActivityBackButtonEvent::class.java),
                StateEventPair(RequestingProposalState::class.java, ClickActivityBackButtonEvent::class.java),
                StateEventPair(MultilegProposalState::class.java, ClickActivityBackButtonEvent::class.java),
                StateEventPair(ProposalState::class.java, ClickConfirmCancelProposalPositiveButtonEvent::class.java),
                StateEventPair(ProposalState::class.java, ClickConfirmCancelProposalNegativeButtonEvent::class.java),
                StateEventPair(ProposalsListState::class.java, ClickConfirmProposalButtonEvent::class.java),
                StateEventPair(ProposalPricingBreakdownState::class.java, ClickConfirmProposalButtonEvent::class.java),
                StateEventPair(OnDemandExtraPassengersState::class.java, ClickActivityBackButtonEvent::class.java),
                StateEventPair(GetProposalShowBottomSheetErrorState::class.java, ClickActivityBackButtonEvent::class.java))
    }

    // Marks the request as in flight and asks for an origin-to-destination camera move while
    // waiting for offers.
    override fun onProposalRequestSent(state: State<*>, event: ProposalRequestSentEvent): State<*> {
        val stateBuilder = State.builder(RequestingProposalState::class.java)
        return stateMachine.buildState(stateBuilder.setPayload(createProposalPayload(state, stateMachine)
                .setPendingMapMove(true)
                .setProposalZoomType(ProposalZoomType.ORIGIN_DESTINATION)))
    }

    // Delegated like the persona events, with the current state's proposal payload.
    override fun onPaymentMethodClicked(state: State<*>, event: PaymentMethodClickedEvent): State<*> {
        val proposalPayload = createProposalPayload(state, stateMachine)
        return PersonaChangeEventHandler(stateMachine, state, proposalPayload)
                .onPaymentMethodClicked(event)
    }

    // Moves to OnDemandExtraPassengersState with the current payload. The event's payload is not
    // read here.
    override fun onExtraPassengersResponse(state: State<*>, event: OnDemandExtraPassengersResponseEvent): State<*> {
        val newState: State<*>
        val proposalPayload = createProposalPayload(state, stateMachine)
        newState = stateMachine.buildState(State.builder(OnDemandExtraPassengersState::class.java)
                .setPayload(proposalPayload))
        return newState
    }

    // Delegated to PersonaChangeEventHandler, which decides the next state.
    override fun onProfileSwitcherClicked(state: State<*>, event: ProfileSwitcherClickedEvent): State<*> {
        val proposalPayload = createProposalPayload(state, stateMachine)
        return PersonaChangeEventHandler(stateMachine, state, proposalPayload)
                .onProfileSwitcherClicked(event)
    }

    // Decides the next screen after a proposal is confirmed, in this order: public transport or
    // multi-leg, then expense code, then terms, then payment nonce. The current state's payload
    // must be a ProposalStatePayload, or the cast throws. Example: an OPTIONAL expense code on a
    // regular on-demand proposal goes to ProposalExpenseCodeState even when the announcement would
    // show terms.
    override fun onConfirmProposalButtonClick(state: State<*>, event: ClickConfirmProposalButtonEvent): State<*> {
        var isPublicTransport: Boolean
        var isMultiLegPublicTransport = false
        var isExpenseCodeRequired = false

        val statePayload = state.statePayload as ProposalStatePayload
        val expenseCodeType = statePayload.proposalResponse.expenseCodeType
        val type = event.payload.proposal.proposalType

        // Example: proposalType multi_providers makes this true whatever the ride supplier is. So
        // the proposal goes to the multi-leg state even when isPublicTransport is false.
        isMultiLegPublicTransport = ("multi_leg_public_transportation" == type || "multi_providers" == type)
        // Public transport counts only when the supplier is PUBLIC_TRANSPORT and the WFR display
        // flag is off. With that flag on, the proposal falls through to the later checks.
        isPublicTransport = RideSupplier.PUBLIC_TRANSPORT === event.payload.rideSupplier && !event.payload.isShowPublicTransportWfr
        isExpenseCodeRequired = ExpenseCodeType.MANDATORY === expenseCodeType || ExpenseCodeType.OPTIONAL === expenseCodeType

        // The payload addresses are recorded before any branch is taken, so every path out of this
        // handler records them.
        RecentAddressRecorder.recordPayloadAddresses(state, repositoriesContainer)

        val announcement = event.payload.announcement

        val newState: State<*>
        var proposalPayload = createProposalPayload(state, stateMachine)
                .setSelectedProposalContainer(event.payload)
        // A new selection starts a new confirm attempt, so this clears any expiry that
        // expireProposalState left on the payload.
        proposalPayload.setProposalExpired(false)
        if (isPublicTransport || isMultiLegPublicTransport) {
            if (isMultiLegPublicTransport) {
                // The current state is saved under a string key. onMultiLegClosed pops the state
                // with the same literal, so the two strings must stay identical.
                stateMachine.savePreviousState(
                        "via.rider.statemachine.eventhandlers.ProposalEventHandler.CLICK_CONFIRM_PROPOSAL_SAVED_STATE_KEY",
                        state)
                // Clears the pickup marker on the payload going into the multi-leg state.
                proposalPayload.setMarker(MarkerType.PICKUP_MARKER, null)

                // Listeners are always notified on entry from another state. Re-entering
                // MultilegProposalState from itself does not force a notification.
                newState = stateMachine.buildState(State.builder(MultilegProposalState::class.java)
                        .setPayload(proposalPayload)
                        .setForceNotifyListeners(state !is MultilegProposalState))
            } else {
                val stateBuilder = State.builder(BusStationDialogState::class.java)
                newState = stateMachine.buildState(stateBuilder.setPayload(createProposalPayload(state, stateMachine)))
            }
        } else if (isExpenseCodeRequired) {
            newState = stateMachine.buildState(State.builder(ProposalExpenseCodeState::class.java)
                    .setPayload(proposalPayload))
        } else if (announcement != null && announcement.isValid && AnnouncementUtils.shouldShowTermsAndConditions(announcement)) {

            newState = stateMachine.buildState(State.builder(ShowTermsAndConditionsState::class.java)
                    .setPayload(proposalPayload))
        } else {
            newState = stateMachine.buildState(State.builder(RequestingPaymentNonceState::class.java)
                    .setPayload(proposalPayload))
        }
        return newState
    }

    // Confirming the back dialog returns to SetDestinationState, reusing the last instance, and
    // carries no proposal payload.
    override fun onProposalBackDialogConfirmation(state: State<*>, event: ProposalBackDialogConfirmationEvent): State<*> {
        return stateMachine.buildState(State.builder(SetDestinationState::class.java).setReuseLastState(true))
    }

    // Going back from the breakdown rebuilds the list with a pending camera move, so the map is
    // moved again on return.
    override fun onPricingBreakdownBackClick(state: State<*>, event: ClickProposalPricingBreakdownBackBtnEvent): State<*> {
        val proposalPayload = createProposalPayload(state, stateMachine).setPendingMapMove(true)
        return stateMachine.buildState(State.builder(ProposalsListState::class.java)
                .setPayload(proposalPayload))
    }

    // Selecting an offer keeps the current screen class but builds a new state instead of reusing
    // the last one. It stores the chosen container and moves the pickup marker to that offer's
    // pickup.
    override fun onProposalAdapterItemClick(state: State<*>, event: ClickProposalAdapterItemEvent): State<*> {
        val stateBuilder = State.builder(state.javaClass)
        return stateMachine.buildState(stateBuilder
                .setPayload(createProposalPayload(state, stateMachine)
                        .setPendingMapMove(true)
                        .setMarker(MarkerType.PICKUP_MARKER,
                                LatLngConverter.toGoogleLatLng(event.payload.proposal.rideInfo.pickup?.location?.latlng))
                        .setSelectedProposalContainer(event.payload))
                .setReuseLastState(false))
    }

    // Resetting a multi-leg proposal to destination uses the same base reset as closing it.
    override fun onMultiLegResetToDestination(state: State<*>, event: OnMultiLegResetToDestinationEvent): State<*> {
        return resetToPreviousAddressState(state)
    }

    // Chooses the payload for a new request. From AcceptedState it is rebuilt from the heartbeat;
    // from any other state the current payload is used with rebook set. When on-demand booking is
    // blocked, the request goes through prescheduled validation with the stored ride schedule and
    // selected timeslot method. Otherwise RequestingProposalState is built directly.
    override fun onTryAgainClick(state: State<*>, event: ClickProposalTryAgainEvent): State<*> {
        val proposalPayload: ProposalStatePayload = if (state is AcceptedState) {
            buildPayloadFromHeartBeat(state)
        } else {
            createProposalPayload(state, stateMachine).setIsRebook(true)
        }
        (event.payload as Int?)?.let {
            proposalPayload.passengersCount = it
        }
        val newState: State<*> =
                if (!repositoriesContainer.featureToggleRepository.shouldBlockOnDemandBooking()) {
                    buildState(RequestingProposalState::class.java, proposalPayload)
                } else {
                    val rideSchedule = repositoriesContainer.rideScheduleRepository.rideSchedule
                    val selectedTimeslotMethod = repositoriesContainer.preschedulingTimeslotsRepository.selectedTimeslotMethod
                    buildState(RequestingValidatePrescheduledRideState::class.java,
                            RequestingValidatePrescheduledRideStatePayload(proposalPayload, rideSchedule, selectedTimeslotMethod))
                }

        return newState
    }

    // Builds RequestingProposalState through the base buildState overload that takes a boolean. No
    // payload is prepared here.
    override fun onRequestProposalsAgain(state: State<*>, event: ClickOnRequestProposalsAgainEvent): State<*> {
        return buildState(RequestingProposalState::class.java, true)
    }

    // Restores the screen that was saved when a multi-leg proposal was confirmed, carrying over
    // the current expired flag. States that are not ProposalState come back unchanged. With no
    // saved state under the key, a ProposalsListState reusing the last one is built instead.
    override fun onMultiLegClosed(state: State<*>, event: OnMultiLegClosedEvent): State<*> {
        var newState: State<*> = state
        if (state is ProposalState) {
            val proposalPayload = createProposalPayload(state, stateMachine)
            var propListState: ProposalState<*>? = stateMachine.popSavedPreviousStateByKey(
                    "via.rider.statemachine.eventhandlers.ProposalEventHandler.CLICK_CONFIRM_PROPOSAL_SAVED_STATE_KEY") as? ProposalState<*>
            if (propListState != null) {
                propListState.payload.setProposalExpired(proposalPayload.isProposalExpired)
                newState = buildState(propListState.javaClass as Class<ProposalState<*>>, propListState.payload)
            } else {
                newState = stateMachine.buildState(State.builder(ProposalsListState::class.java)
                        .setReuseLastState(true))
            }
        }
        return newState
    }

    // Asking for multi-leg proposals again starts a new request with rebook set on the current
    // payload.
    override fun onMultiLegRequestProposal(state: State<*>, event: OnMultiLegRequestProposalEvent): State<*> {
        val stateBuilder = State.builder(RequestingProposalState::class.java)
        return stateMachine.buildState(stateBuilder
                .setPayload(createProposalPayload(state, stateMachine)
                        .setIsRebook(true)))
    }

    // Starts the booking flow once a destination is chosen. The idle check reads the state
    // machine's current state rather than the state argument. The payload's markers are set, then
    // the on-demand blocking toggle decides between the on-demand and prescheduled paths. Both
    // paths write the tracked step list before building a state.
    override fun onDestinationReadyForProposal(state: State<*>, event: DestinationIsReadyForProposalEvent): State<*> {
        val payload = event.payload
        val proposalPayload = createProposalPayload(state, stateMachine)
        val isIdleState = stateMachine.isStateInstanceOf(IdleState::class.java)
        var newState: State<*>

        if (isIdleState) {
            val idleStatePayload = stateMachine.getState().statePayload as IdleStatePayload
            // The idle core payload replaces the one createProposalPayload produced. For an idle
            // input this is the same core the payload was built from.
            proposalPayload.corePayload = idleStatePayload.corePayload
            // The idle core payload is kept; a timetable selection replaces the destination.
            if (payload is PublicTransportTimeTableSelectionPayload) {
                val destinationPoiEntity = payload.destinationPoiEntity
                if (destinationPoiEntity != null) {
                    val poiLatLng = destinationPoiEntity.latLng
                    proposalPayload.destinationAddress = AddressEntity(destinationPoiEntity.description)
                    proposalPayload.destinationLatLng = LatLngConverter.toBackendLatLng(poiLatLng)
                    proposalPayload.corePayload.isDestinationManuallySelected = false
                }
            }
        }

        // Origin and destination markers follow the payload coordinates. A null coordinate passes
        // a null marker.
        proposalPayload.setMarker(MarkerType.ORIGIN_MARKER, proposalPayload.originLatLng?.googleStyleLatLng)
        proposalPayload.setMarker(MarkerType.DESTINATION_MARKER, proposalPayload.destinationLatLng?.googleStyleLatLng)

        newState =
                if (!repositoriesContainer.featureToggleRepository.shouldBlockOnDemandBooking()) {
                    val featureToggleRepository = repositoriesContainer.featureToggleRepository
                    val isAddExtraPassengerQuestionAllowed = configureTrackingSteps(featureToggleRepository)
                    if (featureToggleRepository.isPickupAndDropoffNotesEnabled || featureToggleRepository.isShowTravelReasonPopup) {
                        val prescheduleStatePayload = PrescheduleStatePayload(proposalPayload)
                        proposalPayload.bookingFlowStepsLoaderMode = BookingFlowStepsLoaderMode.LOADER_SKELETON
                        prescheduleStatePayload.setPendingMapMove(true)
                        buildState(StartPrescheduleFlowState::class.java, prescheduleStatePayload)
                    } else if (isAddExtraPassengerQuestionAllowed) {
                        // resolveLoaderMode runs after configureTrackingSteps, so it reads the
                        // step list just written.
                        proposalPayload.bookingFlowStepsLoaderMode = resolveLoaderMode()
                        buildState(RequestingOnDemandExtraPassengersState::class.java, proposalPayload)
                    } else {
                        buildState(RequestingProposalState::class.java, proposalPayload)
                    }
                } else {
                    // Blocked on-demand path. trackBookingSteps always includes SCHEDULE and
                    // PROPOSALS. With prescheduling V3, timeslot methods are requested next;
                    // otherwise the preschedule flow starts with the spinner.
                    trackBookingSteps(repositoriesContainer.featureToggleRepository)

                    val prescheduleStatePayload = PrescheduleStatePayload(proposalPayload)
                    if (repositoriesContainer.featureToggleRepository.isPreschedulingV3Enabled) {
                        if (payload is PublicTransportTimeTableSelectionPayload) {
                            prescheduleStatePayload.setStationArrivalTimestamp(payload.stationArrivalTimestamp)
                        }
                        // resolveLoaderMode runs after trackBookingSteps, so the mode reflects the
                        // list that includes SCHEDULE.
                        val timeslotsMethodsStatePayload = RequestingTimeslotsMethodsStatePayload(prescheduleStatePayload, true, resolveLoaderMode())
                        timeslotsMethodsStatePayload.setPendingMapMove(true)
                        buildState(RequestingTimeslotsMethodsState::class.java, timeslotsMethodsStatePayload)
                    } else {
                        val startFlowPayload = StartPrescheduleFlowStatePayload(prescheduleStatePayload, BookingFlowStepsLoaderMode.PROPOSAL_SPINNER)
                        startFlowPayload.setPendingMapMove(true)
                        buildState(StartPrescheduleFlowState::class.java, startFlowPayload)
                    }
                }
        return newState
    }

    // Unlike most handlers, this casts the state payload directly instead of calling
    // createProposalPayload. The current state must hold a ProposalStatePayload, or the cast
    // throws. A null nonce is stored as it is before accepting.
    override fun onPaymentNonceResponse(state: State<*>, event: PaymentNonceResponseEvent): State<*> {
        val paymentNonceDetails: PaymentNonceDetails? = event.payload
        val proposalPayload = state.statePayload as ProposalStatePayload
        proposalPayload.nonceDetails = paymentNonceDetails

        val stateBuilder = State.builder(RequestingAcceptProposalState::class.java)
        return stateMachine.buildState(stateBuilder.setPayload(proposalPayload))
    }

    // A null response or a null breakdown leads to an error state with a message-only dialog.
    // Otherwise the breakdown is stored and its screen is shown with a pending camera move.
    override fun onPricingBreakdownResponse(state: State<*>, event: ProposalPricingBreakdownResponseEvent): State<*> {
        val newState: State<*>
        val priceBreakdownResponse = event.payload
        val proposalPayload = createProposalPayload(state, stateMachine)
        if (priceBreakdownResponse == null || priceBreakdownResponse.pricingBreakdown == null) {
            val alertDialogPayload = AlertDialogPayload.Builder()
                    .setMessage(R.string.pricing_breakdown_unavailable)
                    .build()
            proposalPayload.corePayload.alertDialogPayload = alertDialogPayload
            newState = stateMachine.buildState(State.builder(
                    ProposalPricingBreakdownUnavailableErrorState::class.java).setPayload(proposalPayload))
        } else {
            proposalPayload.setPriceBreakdownResponse(event.payload)
            proposalPayload.setPendingMapMove(true)
            newState = stateMachine.buildState(State.builder(ProposalPricingBreakdownState::class.java).setPayload(proposalPayload))
        }
        return newState
    }

    // Returns the current state unchanged. The breakdown screen is reached through the request and
    // response handlers instead.
    override fun onShowPricingBreakdown(state: State<*>, event: ShowProposalPricingBreakdownEvent): State<*> {
        return state
    }

    // Delegates to ProposalEventsRouter, which works out the handled event types for this
    // instance.
    fun getHandledEvents(): List<*> {
        return ProposalEventsRouter.handledEventTypes(this)
    }

    // Routing goes through ProposalEventsRouter, which can return null.
    fun handleEvent(state: State<*>, event: Event<*>): State<*>? = ProposalEventsRouter.routeEvent(this, state, event)

    // Helpers that need no handler instance. As public companion members they can be called from
    // outside this class too.
    companion object ProposalPayloadHelper {
        val proposalCancelledDialog: AlertDialogPayload
            get() = AlertDialogPayload.Builder()
                    .setMessage(R.string.proposal_cancelled)
                    .setPositiveButton(R.string.yes)
                    .setNegativeButton(R.string.no)
                    .setCancelable(false)
                    .build()

        // Finds a proposal payload for any state, in this order. A ProposalState whose declared
        // payload type is ProposalStatePayload or a supertype of it returns its own payload. An
        // idle payload is wrapped with its core and deeplink. Otherwise the latest
        // ProposalsListState in history gives its payload. As a last resort a new payload with an
        // empty core is made.
        fun createProposalPayload(state: State<*>, stateMachine: StateMachine): ProposalStatePayload {
            if (state is ProposalState && state.payload != null
                    && state.payloadClassType.isAssignableFrom(ProposalStatePayload::class.java)) {
                // Rebook is reset on every read. Handlers that want it, such as onTryAgainClick
                // and onProposalExpiredPositiveClick, set it again afterwards.
                return (state.payload as ProposalStatePayload)
                        .setIsRebook(false)
            } else if (state.payload is IdleStatePayload) {
                val idleStatePayload: IdleStatePayload = state.payload as IdleStatePayload
                return ProposalStatePayload(idleStatePayload.corePayload)
                        .setProposalDeeplink(idleStatePayload.proposalDeeplink)
            } else {
                val lastProposalList = stateMachine.getStateInHistoryByClassType(ProposalsListState::class.java) as ProposalsListState?
                if (lastProposalList != null && lastProposalList.payload != null) {
                    // The history state's own payload object is returned, so changes a caller
                    // makes to it also show in that history state.
                    return lastProposalList.payload as ProposalStatePayload
                }
                return ProposalStatePayload(CorePayload())
            }
        }

        // Writes the step list for the prescheduled path. DETAILS and EXTRA_PASSENGERS depend on
        // the same toggles as configureTrackingSteps, and SCHEDULE then PROPOSALS are always
        // added. Example: both toggles on gives [DETAILS, EXTRA_PASSENGERS, SCHEDULE, PROPOSALS];
        // both off gives [SCHEDULE, PROPOSALS].
        fun trackBookingSteps(featureToggleRepository: FeatureToggleRepository) {
            val steps: MutableList<String> = ArrayList()
            if (featureToggleRepository.isPickupAndDropoffNotesEnabled || featureToggleRepository.isShowTravelReasonPopup) {
                steps.add(BookingFlowTrackingStep.DETAILS.name)
            }
            if (featureToggleRepository.isAddExtraPassengerStepAllowed) {
                steps.add(BookingFlowTrackingStep.EXTRA_PASSENGERS.name)
            }
            steps.addAll(listOf( BookingFlowTrackingStep.SCHEDULE.name, BookingFlowTrackingStep.PROPOSALS.name))
            BookingFlowSteps.getInstance().setSteps(steps)
        }
    }
}
