/*
 * Decides the next rider state for proposal deeplinks, auth errors, help-support visibility and
 * rate-your-ride outcomes. Calls come in through handleEvent and getHandledEvents, which hand this
 * handler to FeedbackAndProposalEventRouter. A ready deeplink is ignored with an alert while a
 * proposal, pickup or ride is active. Otherwise the link's pickup, dropoff and passengers are
 * copied into a proposal payload. Two feature toggles and the link's requested time then choose
 * between validating a scheduled ride, requesting a proposal at once, or resetting to an address
 * state. All three rate-ride outcomes clear address-editing states from history and rebuild the
 * post-proposal idle state with the last known location as origin.
 */
package via.rider.statemachine.eventhandlers

import java.util.Date
import java.util.concurrent.TimeUnit

import maacom.saptco.R

import via.rider.components.timepicker.timeslots.RideSchedule
import via.rider.components.tracking.BookingFlowSteps
import via.rider.components.tracking.BookingFlowTrackingStep
import via.rider.frontend.entity.ride.recurring.RecurringType
import via.rider.infra.logging.ViaLogger
import via.rider.interfaces.PayloadWithCore
import via.rider.model.AddressEntity
import via.rider.model.MarkerType
import via.rider.model.ProposalDeeplinkWrapper
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.feedback.OnRateRideCancelledEvent
import via.rider.statemachine.events.feedback.OnRateRideDismissedEvent
import via.rider.statemachine.events.feedback.OnRateRideSubmittedEvent
import via.rider.statemachine.events.feedback.RequestRateYourRideDetailsEvent
import via.rider.statemachine.events.feedback.ShowRateYourRideDialogEvent
import via.rider.statemachine.events.idle.HelpSupportVisibilityChangeEvent
import via.rider.statemachine.events.idle.ProposalDeeplinkResetOriginErrorOkBtnEvent
import via.rider.statemachine.events.proposal.ProposalDeeplinkErrorEvent
import via.rider.statemachine.events.proposal.ProposalDeeplinkIsReadyEvent
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.payload.RequestingValidatePrescheduledRideStatePayload
import via.rider.statemachine.states.AuthErrorState
import via.rider.statemachine.states.accepted.AcceptedState
import via.rider.statemachine.states.boarded.BoardedState
import via.rider.statemachine.states.feedback.RequestingRateYourRideDetailsState
import via.rider.statemachine.states.feedback.ShowingRateYourRideDialogState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.ProposalDeeplinkErrorState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.smvvm.payload.AlertDialogPayload
import via.smvvm.payload.IPayloadWithAlertDialog
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler

/**
 * The annotation lists ten event classes, and each has a matching on-method override below.
 */
@AutoEventHandler(
        events =
                [
                        AuthErrorEvent::class,
                        /**
                         * Common events
                         */
                        ProposalDeeplinkIsReadyEvent::class,
                        ProposalDeeplinkErrorEvent::class,
                        ProposalDeeplinkResetOriginErrorOkBtnEvent::class,
                        HelpSupportVisibilityChangeEvent::class,

                /**
                 * RateRide events
                 */
                RequestRateYourRideDetailsEvent::class,
                        ShowRateYourRideDialogEvent::class,
                        OnRateRideCancelledEvent::class,
                        OnRateRideDismissedEvent::class,
                        OnRateRideSubmittedEvent::class])
class ProposalDeeplinkEventHandler(stateMachine: StateMachine) :
        BaseLegacyEventHandler(stateMachine), FeedbackAndProposalEventHandler {

    companion object {
        private val LOGGER = ViaLogger.getLogger(ProposalDeeplinkEventHandler::class.java)
    }

    /**
     * A null event passes a null payload to the auth error state.
     */
    override fun onAuthError(state: State<*>, event: AuthErrorEvent?): State<*> {
        return buildState(AuthErrorState::class.java, event?.payload)
    }

    override fun onProposalDeeplinkIsReady(
            state: State<*>,
            event: ProposalDeeplinkIsReadyEvent
    ): State<*> {
        // The -1 is replaced in each of the three branches that reach the alert code below. The
        // else branch always returns before getting there.
        var alertMessageResId = -1
        var stateToBuild: Class<out State<*>>

        // While a proposal, pickup or ride is already active, the link is dropped. The same state
        // class is rebuilt, and only a message explaining why is shown.
        when (state) {
            is ProposalState -> {
                alertMessageResId = R.string.deeplinking_already_in_proposal_msg
                stateToBuild = state::class.java
            }
            is AcceptedState -> {
                alertMessageResId = R.string.deeplinking_already_in_pickup_msg
                stateToBuild = state::class.java
            }
            is BoardedState -> {
                alertMessageResId = R.string.deeplinking_already_in_ride_msg
                stateToBuild = state::class.java
            }
            else -> {
                // The payload is built from the current state before the scenario is known. The
                // link's fields are copied into it only in the two booking branches.
                val payload =
                        ProposalEventHandler2.createProposalPayload(state, stateMachine)

                val deeplinkWrapper = event.payload
                val featureToggleRepository = repositoriesContainer.featureToggleRepository
                val allowPreschedule = featureToggleRepository.allowPreschedulingRides()

                val shouldBlockOnDemand = featureToggleRepository.shouldBlockOnDemandBooking()
                // A requested time counts as scheduled only when present and above zero; null or 0
                // means an immediate ride.
                val isScheduledRequest = deeplinkWrapper.prebookingRequestedTime?.let { it > 0 } == true

                // Worked cases: prescheduling allowed, time 0 and no block gives a proposal
                // request. Prescheduling allowed with a block gives validation even without a
                // time. Prescheduling off with a time above 0, or with a block, makes both flags
                // false and ends in the logged branch.
                val scenarioValidateSchedule = allowPreschedule && (isScheduledRequest || shouldBlockOnDemand)
                val scenarioRequestProposal = !scenarioValidateSchedule && !isScheduledRequest && !shouldBlockOnDemand

                when{
                    scenarioValidateSchedule -> {
                        populateProposalPayload(deeplinkWrapper, payload)
                        return buildRequestingValidatePrescheduledRideState(deeplinkWrapper, payload)
                    }
                    scenarioRequestProposal -> {
                        populateProposalPayload(deeplinkWrapper, payload)
                        return stateMachine.buildState(
                            State.builder(RequestingProposalState::class.java)
                                .setPayload(payload)
                        )}
                    else -> {
                        // This is reached only when prescheduling is off but the link asks for a
                        // scheduled time or on-demand booking is blocked.
                        LOGGER.info("Invalid scenario. do not request proposal. allowPreschedulingRides: ${allowPreschedule}, shouldBlockOnDemandBooking: ${shouldBlockOnDemand}")
                    }
                }
                // Only the logged case gets here, since both booking branches return.
                return resetToPreviousAddressState(state)
            }
        }

        // The alert is attached only when the current payload supports alert dialogs. Otherwise
        // the state is rebuilt with a null payload and no message.
        var payload: IPayloadWithAlertDialog? = null
        val statePayload = state.statePayload

        if (statePayload is IPayloadWithAlertDialog) {
            payload = statePayload
            payload.alertDialogPayload =
                    AlertDialogPayload.Builder().setMessage(alertMessageResId).build()
        }
        return buildState(stateToBuild, payload)
    }

    private fun buildRequestingValidatePrescheduledRideState(wrapper: ProposalDeeplinkWrapper,
        payload: ProposalStatePayload
    ): State<*> {
        val bookingTrackingSteps = BookingFlowSteps.getInstance()
        // The SCHEDULE tracking step is removed and also marked completed, because the ride time
        // comes from the link here.
        bookingTrackingSteps.removeStep(BookingFlowTrackingStep.SCHEDULE.name)
        bookingTrackingSteps.markCompleted(BookingFlowTrackingStep.SCHEDULE.name)
        var requestedTime: Date? = null
        val schedule = RideSchedule()
        schedule.recurringSeriesType = RecurringType.OT
        // The link gives seconds, which are converted to milliseconds, so 3600 becomes 3,600,000
        // ms. Start and end are set to the same instant. When the time is null or 0, as in the
        // blocked on-demand case, both stay unset and only the series type is filled.
        wrapper.prebookingRequestedTime?.let { prebookingSeconds ->
                    if (prebookingSeconds > 0) {
                        requestedTime = Date(TimeUnit.SECONDS.toMillis(prebookingSeconds))
                        schedule.startTime = requestedTime
                        schedule.endTime = requestedTime
                    }
                }
        val type = wrapper.prebookingRequestedType
        // The schedule is saved to the repository and also passed inside the new state payload,
        // together with the link's requested type.
        repositoriesContainer.rideScheduleRepository.save(schedule)
        BookingFlowSteps.getInstance().markCompleted(BookingFlowTrackingStep.LOADER.name)
        val statePayload =
                RequestingValidatePrescheduledRideStatePayload(payload, schedule, type)
        return stateMachine.buildState(
                State.builder(RequestingValidatePrescheduledRideState::class.java)
                        .setPayload(statePayload)
        )
    }

    /**
     * Origin and destination coordinates are overwritten even when the link leaves them null, and
     * both addresses are always wrapped in a new AddressEntity.
     */
    private fun populateProposalPayload(
            wrapper: ProposalDeeplinkWrapper,
            payload: ProposalStatePayload
    ) {
        payload.corePayload.originLatLng = wrapper.pickupLoc
        payload.corePayload.originAddress = AddressEntity(wrapper.pickupAddress)
        payload.corePayload.destinationLatLng = wrapper.dropoffLoc
        payload.corePayload.destinationAddress = AddressEntity(wrapper.dropoffAddress)
        // The passenger count is replaced only when the link supplies one; otherwise the value
        // from the current state is kept.
        wrapper.passengers?.let { payload.passengersCount = it.toInt() }

        // Markers are set only for locations that are present, so a missing location keeps any
        // marker already in the payload.
        wrapper.pickupLoc?.let {
            payload.setMarker(MarkerType.ORIGIN_MARKER, it.googleStyleLatLng)
        }
        wrapper.dropoffLoc?.let {
            payload.setMarker(MarkerType.DESTINATION_MARKER, it.googleStyleLatLng)
        }
    }

    override fun onProposalDeeplinkError(
            state: State<*>,
            event: ProposalDeeplinkErrorEvent?
    ): State<*> {
        // The current class is kept for proposal, accepted and boarded states; only the else
        // branch switches to the deeplink error state.
        var stateToBuild: Class<out State<*>> = state.javaClass
        val alertMessageResId: Int

        when (state) {
            is ProposalState -> alertMessageResId = R.string.deeplinking_already_in_proposal_msg
            is AcceptedState -> alertMessageResId = R.string.deeplinking_already_in_pickup_msg
            is BoardedState -> alertMessageResId = R.string.deeplinking_already_in_ride_msg
            else -> {
                // Outside an active ride flow, a failed link is reported as a wrong link and moves
                // to ProposalDeeplinkErrorState.
                alertMessageResId = R.string.deeplinking_wrong_link_msg
                stateToBuild = ProposalDeeplinkErrorState::class.java
            }
        }

        var payload: IPayloadWithAlertDialog? = null
        val statePayload = state.statePayload

        if (statePayload is IPayloadWithAlertDialog) {
            payload = statePayload
            payload.alertDialogPayload =
                    AlertDialogPayload.Builder().setMessage(alertMessageResId).build()
        }
        return buildState(stateToBuild, payload)
    }

    override fun onProposalDeeplinkResetOriginErrorOkBtn(
            state: State<*>,
            event: ProposalDeeplinkResetOriginErrorOkBtnEvent?
    ): State<*> {
        // The saved state is popped even when the current state is idle and the result goes
        // unused. The key string must match exactly the one the state was saved under.
        val previousState =
                stateMachine.popSavedPreviousStateByKey(
                        "via.rider.statemachine.eventhandlers.IdleEventHandler.PROPOSAL_DEEPLINK_RECEIVED_STATE_KEY"
                )
        val originDestState: Class<out State<*>> =
                if (state is IdleState) SetOriginState::class.java else previousState.javaClass
        return buildState(originDestState, true)
    }

    override fun onHelpSupportVisibilityChange(
            state: State<*>,
            event: HelpSupportVisibilityChangeEvent
    ): State<*> {
        // A payload that is not PayloadWithCore is passed back unchanged, so the state is simply
        // rebuilt as it was.
        var statePayload = state.payload
        if (statePayload is PayloadWithCore) {
            statePayload.corePayload.isHelpSupportActionsVisible = event.payload
        }
        return stateMachine.buildState(State.builder(state.javaClass).setPayload(statePayload))
    }

    override fun onRequestRateYourRideDetails(
            state: State<*>,
            event: RequestRateYourRideDetailsEvent
    ): State<*> {
        return buildState(RequestingRateYourRideDetailsState::class.java, event.payload)
    }

    override fun onShowRateYourRideDialog(
            state: State<*>,
            event: ShowRateYourRideDialogEvent
    ): State<*> {
        return buildState(ShowingRateYourRideDialogState::class.java, event.payload)
    }

    override fun onRateRideCancelled(state: State<*>, event: OnRateRideCancelledEvent?): State<*> {
        clearEditAddressStatesFromHistory()
        return buildIdleStateAfterRateRide(state)
    }

    override fun onRateRideDismissed(state: State<*>, event: OnRateRideDismissedEvent?): State<*> {
        clearEditAddressStatesFromHistory()

        return buildIdleStateAfterRateRide(state)
    }

    override fun onRateRideSubmitted(state: State<*>, event: OnRateRideSubmittedEvent?): State<*> {
        clearEditAddressStatesFromHistory()

        return buildIdleStateAfterRateRide(state)
    }

    /**
     * The target class comes from setAfterProposalStateClass. The idle payload built from the
     * current state then gets the last known location as its origin.
     */
    private fun buildIdleStateAfterRateRide(state: State<*>): State<*> {
        val stateToBuild = setAfterProposalStateClass
        val payload = buildIdleStatePayload(state, true)
        payload.originLatLng = super.getLastKnownLatLng()

        return buildState(stateToBuild, payload, false)
    }

    /**
     * Each rate-ride outcome calls this first, so both address-editing state classes are dropped
     * from history before idle is rebuilt.
     */
    private fun clearEditAddressStatesFromHistory() {
        stateMachine.removeStateFromHistoryByClassType(EditOriginAddressState::class.java)
        stateMachine.removeStateFromHistoryByClassType(EditDestinationAddressState::class.java)
    }

    /**
     * The router derives the event list from this handler, so it stays tied to the overrides here.
     */
    public fun getHandledEvents(): List<*> {
        return FeedbackAndProposalEventRouter.handledEventTypes(this)
    }

    /**
     * Routing is delegated to the router, which picks the matching on-method for the event; a null
     * result is allowed.
     */
    fun handleEvent(state: State<*>, event: Event<*>): State<*>? {
        return FeedbackAndProposalEventRouter.routeEvent(this, state, event)
    }
}
