/*
 * Runs the pre-scheduled ride booking flow by reacting to state machine transitions and turning
 * them into repository requests, view actions and follow-up events. onStateChanged is the hub:
 * each state type it sees starts one step, such as fetching the city, timeslot methods or
 * timeslots, validating the ride, booking it, or showing the confirmation, bus station or
 * multi-leg views. Repository callbacks send their results back as events, and those events move
 * the machine into the next state. The visibility and button-text getters read the current state
 * for the view. Shared data lives in the ride schedule and timeslots repositories and in
 * clockOffset, and the ErrorStateHandler overrides map error states to payloads and button events.
 */
package via.rider.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import java.util.ArrayList
import java.util.Currency
import java.util.Locale
import kotlin.math.roundToLong
import maacom.saptco.R
import via.rider.ViaRiderApplication
import via.rider.activities.multileg.MultiLegData
import via.rider.activities.nextrides.MyNextJourneysActivity
import via.rider.adapters.proposals.ProposalsAdapter
import via.rider.analytics.EventTracker
import via.rider.components.SafeClickListener
import via.rider.components.tracking.BookingFlowSteps
import via.rider.dialog.PrescheduleConfirmationDialog
import via.rider.dialog.PrescheduleConfirmationDialogFragment
import via.rider.dialog.dialogs.BusStationDialog
import via.rider.dialog.dialogs.BusStationDialogData
import via.rider.eventbus.event.AssignmentErrorEvent
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.frontend.entity.ride.PrescheduledConfirmationType
import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.frontend.entity.ride.ProposalType
import via.rider.frontend.entity.ride.PublicTransportInfo
import via.rider.frontend.entity.ride.RideProposal
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.entity.ride.TimeDisplayType
import via.rider.frontend.error.AuthError
import via.rider.frontend.response.GetCityResponse
import via.rider.frontend.response.PrescheduledRecurringRideResponse
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse
import via.rider.frontend.response.PrescheduledTimeslotsResponse
import via.rider.frontend.response.ProposalResponse
import via.rider.frontend.response.ValidatePrescheduledRideResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ActivityUtil
import via.rider.infra.utils.KeyboardUtils
import via.rider.infra.utils.ListUtils
import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.model.PaymentVerificationRequest
import via.rider.model.ProposalZoomType
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.model.RideOfferingItem
import via.rider.model.payments.PaymentRequest
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.analytics.states.proposal.ProposalImpressionAnalytics
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.GetCityErrorEvent
import via.rider.statemachine.events.GetCityResponseEvent
import via.rider.statemachine.events.proposal.ClickConfirmProposalButtonEvent
import via.rider.statemachine.events.proposal.ClickProposalAdapterItemEvent
import via.rider.statemachine.events.proposal.ClickProposalAdapterPricingBreakdownEvent
import via.rider.statemachine.events.proposal.ClickProposalTryAgainEvent
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginDestinationEvent
import via.rider.statemachine.events.proposal.SetTimeSlotsButtonClickEvent
import via.rider.statemachine.events.proposal.ValidatePrescheduledRideRequestSentEvent
import via.rider.statemachine.events.proposal.ValidatePreschedulesRideResponseEvent
import via.rider.statemachine.events.proposal.error.actions.PaymentNonceErrorOkBtnEvent
import via.rider.statemachine.events.proposal.preschedule.AcceptPrescheduleProposalResponseEvent
import via.rider.statemachine.events.proposal.preschedule.ClickBookReturnEvent
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduleBusStationDialogNegativeButtonEvent
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduleBusStationDialogPositiveButtonEvent
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduleConfirmationDoneEvent
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerNextStepEvent
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegAcceptProposalEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegCloseProposalEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegClosedEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegRequestProposalEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegResetToDestinationEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduledProposalExpiredEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleProposalZoomTimerFinishedEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsMethodsResponseErrorEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsMethodsResponseEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsResponseErrorEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsResponseEvent
import via.rider.statemachine.events.proposal.preschedule.ValidatePrescheduledRideResponseProcessedEvent
import via.rider.statemachine.events.proposal.preschedule.error.ClickAcceptPrescheduleProposalErrorOkEvent
import via.rider.statemachine.events.proposal.preschedule.error.ClickAcceptPrescheduleValidateErrorOkEvent
import via.rider.statemachine.events.proposal.preschedule.error.ClickPrescheduleTimelotsErrorOkEvent
import via.rider.statemachine.events.proposal.preschedule.error.PrescheduleValidateErrorEvent
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.ProcessingValidatePrescheduleRideResponseStatePayload
import via.rider.statemachine.payload.RequestingTimeslotsMethodsStatePayload
import via.rider.statemachine.payload.RequestingTimeslotsStatePayload
import via.rider.statemachine.payload.TimeslotsStatePayload
import via.rider.statemachine.states.ConfirmCancelProposalState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.ConfirmCancelPrescheduledProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleBusStationDialogState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleConfirmationState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleMultilegProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleRequestingPaymentNonceState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleRideConfirmedState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.ProcessingValidatePrescheduleRideResponseState
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.rider.statemachine.states.proposal.preschedule.StartPrescheduleFlowState
import via.rider.statemachine.states.proposal.preschedule.error.AcceptPrescheduleProposalErrorState
import via.rider.statemachine.states.proposal.preschedule.error.PrescheduleExtraPassengersErrorState
import via.rider.statemachine.states.proposal.preschedule.error.PreschedulePaymentNonceErrorState
import via.rider.statemachine.states.proposal.preschedule.error.PrescheduleTimeslotsErrorState
import via.rider.statemachine.states.proposal.preschedule.error.PrescheduleValidateErrorState
import via.rider.statemachine.viewaction.IntentViewActionPayload
import via.rider.util.ClientInfoProvider
import via.rider.util.LatLngConverter
import via.smvvm.ErrorStateHandler
import via.smvvm.ViewAction
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener
import via.statemachine.utils.ObjectUtils

class PrescheduleViewModel(application: Application) :
    ViaRiderStateMachineViewModel<PrescheduleState<*>>(application),
    ProposalActionsListener, ErrorStateHandler {

    /**
     * Stays null until createProposalsAdapter runs, so getProposalsAdapter can return null; each
     * later call replaces the adapter.
     */
    private var proposalsAdapter: ProposalsAdapter? = null
    /**
     * Subtracted from a proposal's time-to-expiry in getTimeToExpiryMillis. The arithmetic treats
     * it as milliseconds against a value in seconds, and it is applied only when greater than
     * zero, so the default 0 leaves expiry unchanged.
     */
    private var clockOffset: Long = 0

    /**
     * The class literal of a generic type is raw, so the unchecked cast is needed to return it as
     * Class<PrescheduleState<*>>; the body itself throws nothing.
     */
    @Throws(ClassNotFoundException::class)
    @Suppress("UNCHECKED_CAST")
    override fun getType(): Class<PrescheduleState<*>> {
        return PrescheduleState::class.java as Class<PrescheduleState<*>>
    }

    /**
     * The keyboard is hidden before the flow tracker advances; view may be null, and its context
     * is then passed as null too.
     */
    fun onContinueClicked(view: View?) {
        KeyboardUtils.hideKeyboard(view?.context, view)
        dispatchEventClass(FlowTrackerNextStepEvent::class.java)
    }

    /**
     * Hands the processed container to the machine as the payload of the processed event.
     */
    override fun onProposalProcessed(proposalContainer: ProposalContainer?) {
        sendEventWithPayload(ValidatePrescheduledRideResponseProcessedEvent::class.java, proposalContainer)
    }

    /**
     * Builds a new adapter whose listener turns each user action on the list into a state machine
     * event, so the adapter itself holds no booking logic.
     */
    override fun createProposalsAdapter(
        context: Context,
        items: List<RideOfferingItem>,
        addPlaceholderItem: Boolean
    ) {
        proposalsAdapter = ProposalsAdapter(context, items,
            object : ProposalsAdapter.Listener {
                override fun onProposalClicked(proposal: ProposalContainer, position: Int) {
                    sendEventWithPayload(ClickProposalAdapterItemEvent::class.java, proposal)
                }

                // The pricing-breakdown event is sent first, and then the adapter's items are made
                // clickable again.
                override fun onPricingBreakdownClicked(proposal: ProposalContainer, position: Int) {
                    sendEventWithPayload(ClickProposalAdapterPricingBreakdownEvent::class.java, proposal)
                    proposalsAdapter?.setItemsClickable(true)
                }

                // Dispatches through Event.Builder directly, with the chosen container as payload,
                // instead of using the sendEventWithPayload helper.
                override fun onConfirmClicked(proposal: ProposalContainer) {
                    stateMachine.dispatch(
                        Event.Builder(ClickConfirmProposalButtonEvent::class.java)
                            .setPayload(proposal)
                    )
                }

                override fun onRequestProposalsAgainClicked() {
                    dispatchEventClass(ClickProposalTryAgainEvent::class.java)
                }
            }, addPlaceholderItem, 3, true
        )
        // The non-null assertion holds because the field was assigned on the statement just above.
        proposalsAdapter!!.setItemsClickable(true)
    }

    fun getProposalsAdapter(): ProposalsAdapter? {
        return proposalsAdapter
    }

    /**
     * Maps a result key from the multi-leg screen to its event. The four known keys send payload
     * true, and any other string sends the closed event with false. onActivityResult passes only
     * those four keys, so its calls never reach the else branch.
     */
    fun handleProposalAction(action: String) {
        when (action) {
            "CLOSE_PROPOSALS" -> sendEventWithPayload(OnPrescheduleMultiLegCloseProposalEvent::class.java, true)
            "ACCEPT_PROPOSALS" -> sendEventWithPayload(OnPrescheduleMultiLegAcceptProposalEvent::class.java, true)
            "REQUEST_PROPOSALS_AGAIN" -> sendEventWithPayload(OnPrescheduleMultiLegRequestProposalEvent::class.java, true)
            "RESET_TO_DROPOFF" -> sendEventWithPayload(OnPrescheduleMultiLegResetToDestinationEvent::class.java, true)
            else -> sendEventWithPayload(OnPrescheduleMultiLegClosedEvent::class.java, false)
        }
    }

    /**
     * Returns VISIBLE in any of the three listed states, because getProposalsVisibility always
     * returns VISIBLE, and GONE in every other state. The helper's result is cast back to Int.
     */
    fun getTimeslotsMethodsVisibility(): Int {
        return ifStateOfAnyReturnOrElse(
            listOf(
                PrescheduleTimeslotsState::class.java,
                RequestingTimeslotsState::class.java,
                RequestingValidatePrescheduledRideState::class.java
            ), { getProposalsVisibility(it as ProposalState<*>) }, View.GONE
        ) as Int
    }

    /**
     * The fallback argument is evaluated before the outer call, so the RequestingTimeslotsState
     * check runs on every call. That fallback is used only when the state is not
     * PrescheduleTimeslotsState; there the result follows getLoaderVisibility, and in any other
     * state it is GONE.
     */
    fun getTimeslotsVisibility(): Int {
        return ifStateReturnOrElse(
            PrescheduleTimeslotsState::class.java, { getTimeslotsVisibilityDefault(it) },
            ifStateOfAnyReturnOrElse(
                listOf(RequestingTimeslotsState::class.java),
                { getLoaderVisibility(it as PrescheduleState<*>) },
                View.GONE
            )
        ) as Int
    }

    /**
     * When the flow tracker has any steps, the click advances the tracker. Otherwise it sends the
     * plain set-time event.
     */
    fun onTimeSlotsButtonClick(view: View?) {
        if (BookingFlowSteps.getInstance().getStepCount() > 0) {
            dispatchEventClass(FlowTrackerNextStepEvent::class.java)
        } else {
            dispatchEventClass(SetTimeSlotsButtonClickEvent::class.java)
        }
    }

    /**
     * Shows the confirm text while the validate request is pending and the set-time text
     * otherwise; the fallback string is resolved from resources on every call, even when it is not
     * used.
     */
    fun getSetTimeButtonText(): String {
        return ifStateOfAnyReturnOrElse(
            listOf(RequestingValidatePrescheduledRideState::class.java),
            { getConfirmButtonText(it as ProposalState<*>) },
            ViaRiderApplication.getInstance().localizedResources
                .getString(R.string.scheduler_set_time_btn_text)
        ) as String
    }

    fun setClockOffset(clockOffset: Long) {
        this.clockOffset = clockOffset
    }

    fun getClockOffset(): Long {
        return clockOffset
    }

    /**
     * Feeds the impression analytics in processProposals, which report whether a ride schedule is
     * currently stored.
     */
    private fun hasRideSchedule(): Boolean {
        return repositories.rideScheduleRepository.rideSchedule != null
    }

    /**
     * Without an offset, the value is the raw expiry truncated to a whole number, e.g. 30.7
     * becomes 30. With a positive expiry and offset, the expiry is rounded, scaled by 1000,
     * reduced by the offset and divided back with integer division: 30.4 and 1500 give (30000 −
     * 1500) / 1000 = 28. A null expiry stays null, and a non-positive expiry is never adjusted.
     */
    private fun getTimeToExpiryMillis(pc: ProposalContainer): Long? {
        var timeToExpiry: Long? = if (pc.proposal.timeToExpiry == null) null else pc.proposal.timeToExpiry!!.toLong()
        if (pc.proposal.timeToExpiry != null && pc.proposal.timeToExpiry!! > 0 && clockOffset > 0) {
            timeToExpiry = (pc.proposal.timeToExpiry!!.roundToLong() * 1000 - clockOffset) / 1000
        }
        return timeToExpiry
    }

    /**
     * The dialog's choice callback goes to onConfirmationChoice with the same response. The
     * fragment is shown through the same view action key that showBusStationDialog uses.
     */
    private fun showRecurringRideConfirmation(response: PrescheduledRecurringRideResponse) {
        val frag = PrescheduleConfirmationDialogFragment
            .newInstance(response) { type ->
                onConfirmationChoice(this, response, type)
            }
        doViewAction(ViewAction("show_api_error_action", frag))
    }

    /**
     * Only the validate error state carries a payload, its apiError; every other state returns
     * null. The check compares exact classes, so a subclass would not match.
     */
    override fun getErrorPayload(fromState: State<*>, fromEvent: Class<out Event<*>>): Any? {
        val fClass = fromState.javaClass
        return if (fClass == PrescheduleValidateErrorState::class.java)
            (fromState as PrescheduleValidateErrorState).payload.apiError
        else null
    }

    /**
     * Each error state listed in getErrorStates maps to its OK event by exact class. The
     * extra-passengers error moves the flow tracker forward while it is not finished, and back
     * once it is.
     */
    override fun getErrorPositiveEvent(fromState: State<*>): Class<out Event<*>>? {
        val nClass = fromState.javaClass
        return when {
            nClass == PrescheduleExtraPassengersErrorState::class.java ->
            {
                if (!BookingFlowSteps.getInstance()
                        .isFinished()
                )
                    FlowTrackerNextStepEvent::class.java
                else FlowTrackerPreviousStepEvent::class.java
            }
            nClass == PrescheduleTimeslotsErrorState::class.java -> ClickPrescheduleTimelotsErrorOkEvent::class.java
            nClass == AcceptPrescheduleProposalErrorState::class.java -> ClickAcceptPrescheduleProposalErrorOkEvent::class.java
            nClass == PrescheduleValidateErrorState::class.java -> ClickAcceptPrescheduleValidateErrorOkEvent::class.java
            nClass == PreschedulePaymentNonceErrorState::class.java -> PaymentNonceErrorOkBtnEvent::class.java
            else -> null
        }
    }

    /**
     * Every state listed here has a matching branch in getErrorPositiveEvent; a new error state
     * needs an entry in both.
     */
    override fun getErrorStates(): List<Class<*>> {
        return listOf(
            PrescheduleExtraPassengersErrorState::class.java,
            PrescheduleTimeslotsErrorState::class.java,
            AcceptPrescheduleProposalErrorState::class.java,
            PrescheduleValidateErrorState::class.java,
            PreschedulePaymentNonceErrorState::class.java
        )
    }

    /**
     * None of these error states has a negative-button event.
     */
    override fun getErrorNegativeEvent(state: State<*>?): Class<out Event<*>>? {
        return null
    }

    /**
     * The only request code this view model claims; it must match the literal checked in
     * onActivityResult.
     */
    override fun getRequestCodes(): List<Int> {
        return listOf(20)
    }

    /**
     * The parent is notified first and its return value is ignored. For code 20 with RESULT_OK and
     * an intent, each extra key named after one of the four actions is passed to
     * handleProposalAction, and other keys are ignored; if none match, no event is sent. A
     * cancelled result or a missing intent sends the closed event with false. The method returns
     * true to mark code 20 as handled and false for any other code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                val types = arrayOf("CLOSE_PROPOSALS", "ACCEPT_PROPOSALS", "REQUEST_PROPOSALS_AGAIN", "RESET_TO_DROPOFF")
                val extras: Bundle? = intent.extras
                val result = extras?.keySet()?.filter { types.contains(it) }
                result?.forEach { handleProposalAction(it) }
            } else {
                sendEventWithPayload(OnPrescheduleMultiLegClosedEvent::class.java, false)
            }
            return true
        }
        return false
    }

    override fun onStateChanged(
        newState: State<*>,
        previousState: State<*>?,
        stateChangeType: SpecificStateChangeListener.StateChangeType
    ) {
        super.onStateChanged(newState, previousState, stateChangeType)
        // The safe cast yields null for any other payload type, and then the zoom timer below is
        // skipped.
        val prescheduleStatePayload = newState.statePayload as? PrescheduleStatePayload

        // The zoom timer is started only when a state is entered or changed, never on exit, and
        // only when the payload asks for it.
        if (SpecificStateChangeListener.StateChangeType.STATE_EXITED !== stateChangeType &&
            prescheduleStatePayload?.isStartZoomChangeTimer == true
        ) {
            // Only an exact PrescheduleProposalsListState qualifies, and the confirm-cancel states
            // are excluded; onZoomTimerFinished then runs on the main thread 2000 ms later.
            if (ObjectUtils.isExactInstanceOfAny(newState, PrescheduleProposalsListState::class.java)) {
                if (newState !is ConfirmCancelProposalState &&
                    newState !is ConfirmCancelPrescheduledProposalState) {
                    ActivityUtil.scheduleOnMainThread(
                        { onZoomTimerFinished() },
                        2000L
                    )
                }
            }
        }

        // In this chain only the first matching branch runs. Some branches test newState with is,
        // while others ask isCurrentState about the machine's current state.
        if (newState is StartPrescheduleFlowState) {
            // clear the ride schedule if the flow is freshly started
            if (previousState !is PrescheduleState<*>) {
                repositories.rideScheduleRepository.clear()
            }
            // The tracker is advanced at once, so the start state moves on to the first booking
            // step without user input.
            dispatchEventClass(FlowTrackerNextStepEvent::class.java)
        } else if (newState is RequestingTimeslotsMethodsState) {
            val payload = newState.statePayload as RequestingTimeslotsMethodsStatePayload
            // Each phase starts one request: the city fetch, whose result comes back as a
            // GetCityResponseEvent or an error event, or the timeslot methods request. Any other
            // phase does nothing here.
            when (payload.requestPhase) {
                RequestingTimeslotsMethodsStatePayload.RequestPhase.SEND_GET_CITY -> fetchCity(payload.originLatLng,
                    { onCityResponseObject(it) },
                    { onCityObjectError(it) },
                    false
                )
                RequestingTimeslotsMethodsStatePayload.RequestPhase.SEND_TIMESLOTS_METHODS ->
                    requestTimeslotsMethods(newState)
                else -> {
                }
            }
        } else if (newState is RequestingTimeslotsState) {
            val payload = newState.statePayload as RequestingTimeslotsStatePayload
            // Same phase split as above, but the callbacks take untyped values and cast them in
            // onCityResponse and onCityError.
            when (payload.requestPhase) {
                RequestingTimeslotsStatePayload.RequestPhase.SEND_GET_CITY -> fetchCity(payload.originLatLng,
                    { onCityResponse(it) },
                    { onCityError(it) }, false
                )
                RequestingTimeslotsStatePayload.RequestPhase.SEND_TIMESLOTS -> requestTimeslotsForState(newState)
                else -> {
                }
            }
        } else if (isCurrentState(PrescheduleRequestingPaymentNonceState::class.java)) {
            logger.debug("calling ACTIVITY_SHOW_PAYMENT_VERIFICATION")
            // The selected container supplies both the payment request and the screen origin.
            val proposalContainer = (newState as PrescheduleRequestingPaymentNonceState)
                .payload.selectedProposalContainer

            val paymentRequest: PaymentRequest =
                ProposalViewModel.createPaymentRequest(proposalContainer)
            val paymentAction = PaymentAction.BOOK_RIDE

            // toString on a null id gives the text "null", so a missing proposal or id still
            // produces an origin string.
            val screenOrigin = proposalContainer.proposal?.proposalId.toString()
            val request = PaymentVerificationRequest(
                paymentRequest,
                paymentAction,
                screenOrigin,
                true
            )
            doViewAction(
                ViewAction(
                    "activity_show_payment_verification",
                    request
                )
            )
        } else if (newState is PrescheduleTimeslotsState &&
            previousState !is PrescheduleTimeslotsState
        ) {
            val statePayload = newState.statePayload
            val timeslotsStatePayload =
                statePayload as TimeslotsStatePayload
            // A null or empty response map leaves the repository untouched.
            if (timeslotsStatePayload.timeslotsResponses != null
                && !timeslotsStatePayload.timeslotsResponses.isEmpty()
            )
                repositories.preschedulingTimeslotsRepository
                    .responseMap.putAll(timeslotsStatePayload.timeslotsResponses)
        } else if (isCurrentState(RequestingValidatePrescheduledRideState::class.java)) {
            sendValidatePrescheduledRideRequest(newState as RequestingValidatePrescheduledRideState)
        } else if (isCurrentState(ProcessingValidatePrescheduleRideResponseState::class.java)) {
            // The response is read from the processing state's payload; if none is found,
            // handleValidateResponse receives null and reports a validate error.
            handleValidateResponse(
                ifStateReturnOrElse(
                    ProcessingValidatePrescheduleRideResponseState::class.java,
                    { extractValidateResponse(it) },
                    null
                )
            )
        } else if (isCurrentState(RequestingAcceptPrescheduleProposalState::class.java) ||
            isCurrentState(RequestingImmediateAcceptPrescheduleProposalState::class.java)) {
            val payload = newState.statePayload as PrescheduleStatePayload
            val isPendingForAssignment = payload.isPendingForAssignment
            // The searching screen is shown before any booking request, and its waiting screen is
            // enabled only when the ride is pending for assignment.
            val rideWaitingParams = RideWaitingParams(
                shouldShowWaitingScreen = isPendingForAssignment,
                prebooking = true
            )
            doViewAction(
                ViewAction(
                    "start_searching_for_driver_activity",
                    rideWaitingParams
                )
            )
            // A ride already pending for assignment is not booked again from here.
            if (isPendingForAssignment) return
            // The booking result comes back through onAcceptResponse or onAcceptError.
            repositories.proposalsRepository.bookPreScheduledRecurringSeriesRide(
                whoAmI, clientInfo,
                repositories.cityRepository.city.cityId,
                newState as RequestingAcceptPrescheduleProposalState,
                { onAcceptResponse(it) },
                { onAcceptError(it)}
            )
        } else if (newState is PrescheduleConfirmationState) {
            // The confirmation dialog is shown only when the payload holds a booking response.
            val response = newState.payload.prescheduledRecurringRideResponse
            response?.apply { showRecurringRideConfirmation(this) }
        } else if (isCurrentState(PrescheduleRideConfirmedState::class.java)) {
            // Opens the next-journeys screen for a booked ride, with request code 12. The date
            // extra is added only when a stored schedule has a start time.
            val intent = Intent(getApplication(), MyNextJourneysActivity::class.java)
            intent.putExtra(
                "via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA",
                false
            )
            intent.putExtra(
                "via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA",
                "book_ride"
            )
            val calendar = repositories.rideScheduleRepository?.rideSchedule?.startTime
            if (calendar != null) {
                intent.putExtra(
                    "via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA", calendar.time
                )
            }
            doViewAction(
                ViewAction(
                    "start_activity",
                    IntentViewActionPayload(intent, 12)
                )
            )
            // After the screen is launched, the done event is sent with RESERVED. Unlike
            // onConfirmationChoice, this branch leaves the ride schedule in the repository.
            sendEventWithPayload(
                ClickPrescheduleConfirmationDoneEvent::class.java,
                PrescheduledConfirmationType.RESERVED
            )
        } else if (isCurrentState(PrescheduleMultilegProposalState::class.java)) {
            // The anonymous listener is created and invoked at once with a null view, so its body
            // runs immediately as part of this state change.
            object : SafeClickListener() {
                private fun getProposalTypeFromProposalContainer(pc: ProposalContainer?): String?{
                    return pc?.proposal?.proposalType
                }
                private fun getProposalIDFromProposalContainer(pc: ProposalContainer?): Long? {
                    return pc?.proposal?.proposalId
                }
                override fun onSafeClick(view: View?) {
                    val payload = (getState() as PrescheduleState<*>).payload as PrescheduleStatePayload
                    // For an ORIGIN_PICKUP zoom type, the zoom event is dispatched before the
                    // bottom view is built.
                    if (payload.proposalZoomType == ProposalZoomType.ORIGIN_PICKUP) dispatchEventClass(
                        ClickProposalZoomButtonOriginDestinationEvent::class.java
                    )
                    // The request id is taken from the proposal response first, and from the
                    // validate response only when the first gives none.
                    var requestId: String? = null
                    if (payload.proposalResponse != null) {
                        requestId = payload.proposalResponse.requestId
                    }
                    if (requestId == null && payload.validatePrescheduledRideResponse != null) {
                        requestId = payload.validatePrescheduledRideResponse.requestId
                    }
                    val pc = payload.selectedProposalContainer
                    val proposalType = via.rider.infra.utils.ObjectUtils.resolveOrNull {
                        getProposalTypeFromProposalContainer(pc)
                    }
                    val proposalId = via.rider.infra.utils.ObjectUtils.resolveOrNull {
                        getProposalIDFromProposalContainer(pc)
                    }

                    // A selected container is required here; the non-null assertion throws if the
                    // payload has none.
                    val pcTTEMillis = getTimeToExpiryMillis(pc!!)
                    val multiLegData = MultiLegData(
                        pc.proposal.proposalUUID, null, proposalType, proposalId,
                        pc.proposal.timeToExpiry, pcTTEMillis, null,
                        requestId, "proposal",
                        pc.proposal.canShowRoute()
                    )
                    doViewAction(ViewAction("show_multi_leg_bottom_view_action", multiLegData))
                }
            }.onClick(null)
        } else if (isCurrentState(PrescheduleBusStationDialogState::class.java)) {
            showBusStationDialog()
        } else if (isCurrentState(PrescheduleProposalsListState::class.java) &&
            (wasState(PrescheduleMultilegProposalState::class.java) ||
                    wasState(PrescheduleTimeslotsState::class.java) ||
                    wasState(RequestingTimeslotsState::class.java)) &&
            (getState() as PrescheduleState<*>).payload.isProposalExpired) {
            stateMachine.dispatch(
                Event.Builder(OnPrescheduledProposalExpiredEvent::class.java)
                    .setPayload((getState() as PrescheduleState<*>).payload.selectedProposalContainer)
            )
        }
    }

    /**
     * The assignment event is always posted on the event bus with a null error. Only a ride that
     * is not pending for assignment advances the machine with the response.
     */
    private fun onAcceptResponse(response: PrescheduledRecurringRideResponse) {
        getEventBus().post(AssignmentErrorEvent(response.isPendingForAssignment, null))
        if (!response.isPendingForAssignment)
            sendEventWithPayload(AcceptPrescheduleProposalResponseEvent::class.java, response)
    }

    /**
     * The stored schedule is cleared before the error is routed. Auth errors go to the machine,
     * while any other error is posted on the event bus with pending set to false.
     */
    private fun onAcceptError(e: APIError) {
        RepositoriesContainer.getInstance().rideScheduleRepository.clear()
        if (e is AuthError) sendEventWithPayload(AuthErrorEvent::class.java, e) else
        getEventBus().post(AssignmentErrorEvent(false, e))
    }

    private fun onCityObjectError(e: APIError) {
        if (e is AuthError) sendEventWithPayload(AuthErrorEvent::class.java, e) else
        sendEventWithPayload(GetCityErrorEvent::class.java, e)
    }

    /**
     * Expects an APIError; any other value makes the cast throw a ClassCastException.
     */
    private fun onCityError(e: Any?) {
        onCityObjectError(e as APIError)
    }

    private fun onCityResponseObject(rawResponse: Any?) {
        sendEventWithPayload(GetCityResponseEvent::class.java, rawResponse);
    }

    /**
     * Expects a GetCityResponse; any other non-null value makes the cast throw.
     */
    private fun onCityResponse(rawResponse: Any?) {
        onCityResponseObject(rawResponse as GetCityResponse)
    }

    /**
     * Ignores the state and always returns VISIBLE.
     */
    private fun getProposalsVisibility(
        state: ProposalState<*>
    ): Int {
        return View.VISIBLE
    }

    /**
     * Ignores the state and always returns VISIBLE.
     */
    private fun getTimeslotsVisibilityDefault(
        state: PrescheduleTimeslotsState
    ): Int {
        return View.VISIBLE
    }

    /**
     * Returns VISIBLE only for the SCHEDULE_SKELETON or LOADER_SKELETON loader mode. Any other
     * mode, null included, gives GONE.
     */
    private fun getLoaderVisibility(
        state: PrescheduleState<*>
    ): Int {
        return if ((BookingFlowStepsLoaderMode.SCHEDULE_SKELETON
                != (state.statePayload as PrescheduleStatePayload).bookingFlowStepsLoaderMode
                    &&
                    BookingFlowStepsLoaderMode.LOADER_SKELETON
                    != (state.statePayload as PrescheduleStatePayload).bookingFlowStepsLoaderMode)
        ) View.GONE else View.VISIBLE
    }

    /**
     * Ignores the state and always returns the localized confirm text.
     */
    private fun getConfirmButtonText(
        state: ProposalState<*>
    ): String {
        return ViaRiderApplication.getInstance().localizedResources
            .getString(R.string.confirm_proposal)
    }

    /**
     * Before each request, the pickup and dropoff addresses and coordinates of the current state
     * are stored in the analytics context. Each call sends one request, and its response or error
     * becomes its own event.
     */
    private fun requestTimeslots(
        originLatLng: LatLng?, destinationLatLng: LatLng?,
        timeslotsMethod: String?
    ) {
        RequestedPickupDropoffEvent.getFromAnalyticsContext().apply {
            setPickupDropoffAddresses(
                (getState() as PrescheduleState<*>).payload.originAddress?.proposalAddress,
                (getState() as PrescheduleState<*>).payload.destinationAddress?.proposalAddress,
                LatLngConverter.convert(
                    (getState() as PrescheduleState<*>).payload.originLatLng
                ),
                LatLngConverter.convert(
                    (getState() as PrescheduleState<*>).payload.destinationLatLng
                )
            )
            pushToAnalyticsContext()
        }
        repositories.prescheduleRepository.requestTimeslots(
            whoAmI, cityId, clientInfo, originLatLng, destinationLatLng,
            timeslotsMethod,
            { onTimeslotsResponse(it) },
            { onTimeslotsError(it) }
        )
    }

    /**
     * The origin and destination come from the state's payload. The result returns through the two
     * callbacks below, and auth errors are split off from the other errors there.
     */
    private fun requestTimeslotsMethods(requestingTimeslotsMethodsState: RequestingTimeslotsMethodsState) {
        val payload = requestingTimeslotsMethodsState.payload as PrescheduleStatePayload
        repositories.prescheduleRepository.requestTimeslotsMethods(
            whoAmI, cityId, clientInfo,
            payload.originLatLng, payload.destinationLatLng,
            { onTimeslotsMethodsResponse(it) },
            { onTimeslotsMethodsError(it) }
        )
    }

    private fun onTimeslotsMethodsResponse(response: PrescheduledTimeslotsMethodsResponse) {
        sendEventWithPayload(PrescheduleTimeslotsMethodsResponseEvent::class.java, response)
    }

    private fun onTimeslotsMethodsError(e: APIError) {
        if (e is AuthError) sendEventWithPayload(AuthErrorEvent::class.java, e) else
        sendEventWithPayload(PrescheduleTimeslotsMethodsResponseErrorEvent::class.java, e)
    }

    private fun onTimeslotsResponse(response: PrescheduledTimeslotsResponse) {
        sendEventWithPayload(PrescheduleTimeslotsResponseEvent::class.java, response)
    }

    private fun onTimeslotsError(e: APIError) {
        if (e is AuthError) sendEventWithPayload(AuthErrorEvent::class.java, e) else
        sendEventWithPayload(PrescheduleTimeslotsResponseErrorEvent::class.java, e)
    }

    /**
     * For a null or empty method list, the repository stores a one-element list holding null, and
     * a single request goes out with no method. Otherwise one request is sent per method, and the
     * repository list is not set here.
     */
    private fun requestTimeslotsForState(optionsState: RequestingTimeslotsState) {
        val payload = optionsState.payload
        val timeslotsMethods = payload.supportedTimeslotsMethods
        if (ListUtils.isEmpty(timeslotsMethods)) {
            // a single request without a specific timeslots method
            repositories.preschedulingTimeslotsRepository.setSupportedTimeslotMethods(
                object : ArrayList<String?>() {
                    init {
                        add(null)
                    }
                }
            )
            requestTimeslots(payload.originLatLng, payload.destinationLatLng, null)
        } else {
            for (method in timeslotsMethods!!) {
                requestTimeslots(payload.originLatLng, payload.destinationLatLng, method)
            }
        }
    }

    /**
     * The analytics context is updated from the current state before the request. The sent event
     * is dispatched from within the credentials block right after the request is issued. The
     * lambda's whoAmI shadows the view model's own property.
     */
    private fun sendValidatePrescheduledRideRequest(state: RequestingValidatePrescheduledRideState) {
        RequestedPickupDropoffEvent.getFromAnalyticsContext().apply {
            setPickupDropoffAddresses(
                (getState() as PrescheduleState<*>).payload.originAddress?.proposalAddress,
                (getState() as PrescheduleState<*>).payload.destinationAddress?.proposalAddress,
                LatLngConverter.convert(
                    (getState() as PrescheduleState<*>).payload.originLatLng
                ),
                LatLngConverter.convert(
                    (getState() as PrescheduleState<*>).payload.destinationLatLng
                )
            )
            pushToAnalyticsContext()
        }

        withCredentials { whoAmI ->
            repositories.proposalsRepository.requestPrescheduleProposal(
                whoAmI, ClientInfoProvider(getApplication()).clientInfo,
                repositories.cityRepository.city.cityId,
                repositories.concessionPlusOneResponseManager.concessionPlusOneList,
                repositories.travelReasonRepository.lastTravelReason,
                state,
                {
                    onValidateResponse(it)
                },
                {
                    onValidateError(it)
                }
            )
            dispatchEventClass(ValidatePrescheduledRideRequestSentEvent::class.java)
        }
    }

    private fun onValidateError(e: APIError) {
        showValidateError(e)
    }

    private fun onValidateResponse(response: ValidatePrescheduledRideResponse) {
        onValidatePrescheduledRideResponse(response)
    }

    private fun showValidateError(e: APIError) {
        // Auth errors here are routed through AuthErrorEvent rather than the validate error
        // event.
        if (e is AuthError) sendEventWithPayload(
            AuthErrorEvent::class.java, e
        ) else sendEventWithPayload(PrescheduleValidateErrorEvent::class.java, e)
    }

    /**
     * The response event is sent before processProposals runs. processProposals changes the
     * response's proposal objects in place, so the defaults it sets are still present when those
     * same objects are read later.
     */
    private fun onValidatePrescheduledRideResponse(response: ValidatePrescheduledRideResponse) {
        sendEventWithPayload(ValidatePreschedulesRideResponseEvent::class.java, response)
        processProposals(response)
    }

    /**
     * Assumes the processing state's payload is of the processing payload type; any other type
     * makes the cast throw.
     */
    private fun extractValidateResponse(
        castState: ProcessingValidatePrescheduleRideResponseState
    ): ValidatePrescheduledRideResponse? {
        return (castState.payload as ProcessingValidatePrescheduleRideResponseStatePayload)
            .validatePrescheduledRideResponse
    }

    /**
     * Builds the ProposalResponse and hands it to handleProposalResponse. A null response is
     * reported as a validate error with a new APIError, which is not an AuthError, so it goes to
     * PrescheduleValidateErrorEvent.
     */
    private fun handleValidateResponse(response: ValidatePrescheduledRideResponse?) {
        logger.debug("onValidatePrescheduledRideResponse.onResponse()")
        if (response != null) {
            val pc: MutableList<ProposalContainer> = ArrayList()

            if (!ListUtils.isEmpty(response.proposals)) {
                for (p in response.proposals) {
                    // The type is read before it is defaulted, and the scheduled flag below uses
                    // this original value. An empty type becomes "scheduled_rides" with the flag
                    // true, and "multi_providers" keeps its type with the flag false.
                    val proposalType = p.proposalType
                    p.proposalType = if (!TextUtils.isEmpty(proposalType)) proposalType else "scheduled_rides"
                    p.isScheduledRidesProposal = !("multi_leg_public_transportation" == proposalType) && !("multi_providers" == proposalType)
                    // A missing supplier defaults to VIA, and a blank button text becomes null.
                    val supplier = if (p.rideSupplier != null) p.rideSupplier else RideSupplier.VIA
                    val callToActionButtonText = if (!TextUtils.isEmpty(p.callToActionButtonText))
                        p.callToActionButtonText else null
                    pc.add(
                        ProposalContainer(
                            type = ProposalType.IMMEDIATE, proposal = p, rideSupplier = supplier, currency = p.currency,
                            rideCategoryLabel = p.rideCategoryLabel, doEtaInfo = p.doEtaInfo,
                            callToActionButtonText = callToActionButtonText
                        ).apply { isShowPublicTransportWfr = p.isShowPublicTransportWfr }
                    )
                }
            }

            // The single top-level proposal, when present, is forced to the "scheduled_rides_v1"
            // type, shows the pickup ETA, and takes the pricing message as its duration.
            val proposal: RideProposal? = response.proposal
            if (proposal != null) {
                proposal.proposalType = "scheduled_rides_v1"

                val rideInfo = proposal.rideInfo
                rideInfo.timeDisplayType = TimeDisplayType.PICKUP_ETA
                rideInfo.duration = response.pricingMessage
            }
            val proposalResponse = ProposalResponse(
                uuid = response.uuid, proposal = proposal,
                proposals = pc, pricingMessage = response.pricingMessage,
                currencyCode = Currency.getInstance(Locale.US).currencyCode,
                unavailableProviders = response.unavailableProviders,
                requestId = response.requestId
            )
            proposalResponse.headerText = response.headerText
            proposalResponse.costDisclaimer = response.costDisclaimer
            proposalResponse.frequencyHeader = response.frequencyHeader
            handleProposalResponse(proposalResponse)
        } else {
            showValidateError(APIError())
        }
    }

    /**
     * Builds a ProposalResponse only to log one impression per container, with its list index. A
     * missing A/B value becomes an empty string. Unlike handleValidateResponse, this method sets
     * no currency or scheduled flag on the containers.
     */
    private fun processProposals(response: ValidatePrescheduledRideResponse) {
        val dropoffETATestValue = repositories.abTestingRepository.getABStringVariable(
            "proposalDropoffETA"
        ) ?: ""

        val pc: MutableList<ProposalContainer> = ArrayList()

        if (null != response.proposals && !response.proposals.isEmpty()) {
            for (p in response.proposals) {
                // Changes the response's own proposal objects, so this default also holds when
                // handleValidateResponse reads them later.
                p.proposalType = if (!TextUtils.isEmpty(p.proposalType)) p.proposalType else "scheduled_rides"
                val supplier = if (p.rideSupplier != null) p.rideSupplier else RideSupplier.VIA
                val callToActionButtonText = if (!TextUtils.isEmpty(p.callToActionButtonText))
                    p.callToActionButtonText else null
                pc.add(
                    ProposalContainer(
                        type = ProposalType.IMMEDIATE, proposal = p, rideSupplier = supplier,
                        rideCategoryLabel = p.rideCategoryLabel, doEtaInfo = p.doEtaInfo,
                        callToActionButtonText = callToActionButtonText
                    ).apply { isShowPublicTransportWfr = p.isShowPublicTransportWfr }
                )
            }
        }

        val proposal: RideProposal? = response.proposal
        if (proposal != null) {
            proposal.proposalType = "scheduled_rides_v1"

            val rideInfo = proposal.rideInfo
            rideInfo.timeDisplayType = TimeDisplayType.PICKUP_ETA
            rideInfo.duration = response.pricingMessage
        }
        val proposalResponse = ProposalResponse(
            uuid = response.uuid, proposal = proposal,
            proposals = pc, pricingMessage = response.pricingMessage,
            currencyCode = Currency.getInstance(Locale.US).currencyCode,
            unavailableProviders = response.unavailableProviders,
            requestId = response.requestId
        )
        proposalResponse.headerText = response.headerText
        proposalResponse.costDisclaimer = response.costDisclaimer
        proposalResponse.frequencyHeader = response.frequencyHeader

        proposalResponse.proposals.forEachIndexed { i, rideProposalContainer ->
            EventTracker.getInstance(getApplication()).trackAnalyticsLog(
                ProposalImpressionAnalytics(
                    rideProposalContainer, i,
                    Currency.getInstance(Locale.US).currencyCode,
                    dropoffETATestValue, hasRideSchedule()
                )
            )
        }
    }

    /**
     * A BOOK_RETURN choice only sends the return event and keeps the stored schedule. Any other
     * choice sends the done event with the response's confirmation type, opens the next-journeys
     * screen only for RESERVED, and then clears the schedule.
     */
    private fun onConfirmationChoice(
        pvm: PrescheduleViewModel,
        response: PrescheduledRecurringRideResponse,
        choice: PrescheduleConfirmationDialog.ConfirmationType
    ) {
        if (PrescheduleConfirmationDialog.ConfirmationType.BOOK_RETURN == choice) {
            pvm.sendEventWithPayload(ClickBookReturnEvent::class.java, response)
        } else {
            pvm.sendEventWithPayload(ClickPrescheduleConfirmationDoneEvent::class.java, response.confirmationType)
            if (response.confirmationType == PrescheduledConfirmationType.RESERVED) {
                val intent = Intent(pvm.getApplication(), MyNextJourneysActivity::class.java)
                intent.putExtra(
                    "via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA",
                    false
                )
                intent.putExtra(
                    "via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA",
                    "book_ride"
                )
                response.pickupStartTimestamp
                val calendar = pvm.repositories.rideScheduleRepository?.rideSchedule?.startTime
                if (calendar != null) {
                    intent.putExtra(
                        "via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA", calendar.time
                    )
                }
                pvm.showViewAction(
                    ViewAction(
                        "start_activity",
                        IntentViewActionPayload(intent, 12)
                    )
                )
            }
            pvm.repositories.rideScheduleRepository.clear()
        }
    }

    /**
     * Requires a selected container that has a proposal with rideInfo. The pickup description is
     * null when the pickup or its location is missing.
     */
    private fun showBusStationDialog() {
        val proposalContainer = (getState() as PrescheduleState<*>).payload.selectedProposalContainer

        val publicTransportInfo: PublicTransportInfo? =
            proposalContainer.proposal.rideInfo.publicTransportInfo
        val pickupDescription = if( proposalContainer.proposal.rideInfo.pickup != null &&
            proposalContainer.proposal.rideInfo.pickup?.location != null
        ) proposalContainer.proposal.rideInfo.pickup?.location?.description else null

        val dialogData = BusStationDialogData(
            publicTransportInfo,
            pickupDescription,
            object : BusStationDialog.Listener {
                // Confirming the dialog sends the positive event, and dismissing it sends the
                // negative event.
                override fun onConfirmClicked() {
                    stateMachine.dispatch(
                        Event.Builder(ClickPrescheduleBusStationDialogPositiveButtonEvent::class.java)
                    )
                }

                override fun onDismissed() {
                    stateMachine.dispatch(
                        Event.Builder(ClickPrescheduleBusStationDialogNegativeButtonEvent::class.java)
                    )
                }
            }
        )

        doViewAction(ViewAction("show_api_error_action", BusStationDialog.newInstance(dialogData)))
    }

    /**
     * Runs 2000 ms after a qualifying proposals-list state change, as scheduled in onStateChanged.
     */
    private fun onZoomTimerFinished() {
        stateMachine.dispatch(Event.Builder(PrescheduleProposalZoomTimerFinishedEvent::class.java))
    }

    companion object {
        /**
         * One logger is shared by all instances of the class.
         */
        private val logger = ViaLogger.getLogger(
            PrescheduleViewModel::class.java
        )
    }
}
