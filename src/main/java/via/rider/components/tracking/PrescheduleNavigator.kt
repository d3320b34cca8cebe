/*
 * Builds the next trip state-machine state for the preschedule booking flow, moving forward or
 * back through steps tracked by the BookingFlowSteps singleton. enterNextStep picks a forward step
 * name and may first write a people-count edit into PlusOneTypesManager and the proposal payload;
 * navigateNext picks the pending or previous step, or leaves the flow when there is none. Both
 * pass the step name to resolveNextState, which maps SCHEDULE, PROPOSALS, EXTRA_PASSENGERS or
 * DETAILS to a state built through the StateMachine, using feature toggles and repository
 * singletons. Forward moves set the finished flag to false and backward moves set it to true. The
 * logging functions send passenger and item changes to AnalyticsLogger as MParticle transaction
 * events.
 */
package via.rider.components.tracking

import android.text.TextUtils
import com.mparticle.MParticle
import via.rider.eventbus.event.PlusOneChangedEvent
import via.rider.infra.analytics.AnalyticsLogger
import via.rider.infra.utils.ListUtils
import via.rider.interfaces.IPayloadWithCore
import via.rider.managers.PlusOneTypesManager
import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.repository.FeatureToggleRepository
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.repository.RideScheduleRepository
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.eventhandlers.ProposalEventHandler2
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.payload.RequestingTimeslotsStatePayload
import via.rider.statemachine.payload.RequestingValidatePrescheduledRideStatePayload
import via.rider.statemachine.states.proposal.OnDemandExtraPassengersState
import via.rider.statemachine.states.proposal.ProposalsListState
import via.rider.statemachine.states.proposal.RequestingOnDemandExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.ConfirmCancelPrescheduledProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleDetailsState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.RequestingExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.RequestingTravelReasonState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.rider.statemachine.states.proposal.preschedule.StartPrescheduleFlowState
import via.rider.util.PlusOneTypeFormatter
import via.statemachine.State
import via.statemachine.StateMachine
import via.statemachine.exceptions.IllegalEventInStateException

/**
 * Helper class to manage the navigation across the different booking preschedule steps
 */
class PrescheduleNavigator {
    companion object {
        /**
         * Moves the flow forward and returns the built state. The step is chosen first, then a
         * people-count edit is applied if the current step is EXTRA_PASSENGERS, and only then is
         * the state resolved, so the new state is built from a payload whose passenger count is
         * already rewritten. currentState must be non-null and, on the EXTRA_PASSENGERS path,
         * carry a ProposalStatePayload.
         */
        @JvmStatic
        fun enterNextStep(
                currentState: State<*>?,
                repositoriesContainer: RepositoriesContainer,
                tripStateMachine: StateMachine
        ): State<*> {
            // Loader modes in which StartPrescheduleFlowState keeps the user on the step they are
            // already on instead of advancing.
            val stepsToForwardToPreviousStep = setOf(
                    BookingFlowStepsLoaderMode.DETAILS_SKELETON,
                    BookingFlowStepsLoaderMode.EXTRA_PASSENGERS_SKELETON,
                    BookingFlowStepsLoaderMode.SCHEDULE_SKELETON,
            )

            // Priority order: skeleton loader mode, then a pending SCHEDULE step, then the normal
            // next step. For example, a StartPrescheduleFlowState in SCHEDULE_SKELETON mode
            // returns the current step even if SCHEDULE is also pending.
            val nextStep =
                    if (currentState is StartPrescheduleFlowState && stepsToForwardToPreviousStep.contains(currentState.payload.bookingFlowStepsLoaderMode)) {
                        // In one of the skeleton loader modes the user stays on the current step
                        BookingFlowSteps.getInstance().getCurrentStep()
                    } else if (BookingFlowTrackingStep.SCHEDULE.name == BookingFlowSteps.getInstance().getPendingStep()) {
                        // A pending schedule step resumes the flow at the proposals step
                        BookingFlowTrackingStep.PROPOSALS.name
                    } else {
                        BookingFlowSteps.getInstance().getNextStep()
                    }

            // In case the user is trying to modify the People amount
            val shouldEnterNextProposalState =
                    (BookingFlowSteps.getInstance().getCurrentStep() == BookingFlowTrackingStep.EXTRA_PASSENGERS.name
                    )
            // Update ridePayload's pax and reset its pax when the user chooses to set People amount again
            if (shouldEnterNextProposalState) {
                val manager = PlusOneTypesManager.getInstance()

                val currentPlusOneTypes = manager.cachedPlusOneTypes
                val peoplePlusOneTypesSnapshot = manager.getPlusOneTypesSnapshot()

                // When the cached passenger list is null or empty, fetchPlusOneTypes is asked
                // instead. Items below are resolved the same way, with a separate fetch call.
                val updatedPlusOneTypesPassengers =
                        if (ListUtils.isEmpty(currentPlusOneTypes?.getPlusOneTypesPassengers())) {
                            manager.fetchPlusOneTypes()?.getPlusOneTypesPassengers()
                        } else {
                            currentPlusOneTypes?.getPlusOneTypesPassengers()
                        }

                val updatedPlusOneTypesItems =
                        if (ListUtils.isEmpty(currentPlusOneTypes?.getPlusOneTypesItems())) {
                            manager.fetchPlusOneTypes()?.getPlusOneTypesItems()
                        } else {
                            currentPlusOneTypes?.getPlusOneTypesItems()
                        }

                // The snapshot values are both the "new" side of the change event and the values
                // written into the cache below.
                val updatedPeoplePlusOneTypes =
                        peoplePlusOneTypesSnapshot?.getPlusOneTypesPassengers()
                val updatedItemsPlusOneTypes = peoplePlusOneTypesSnapshot?.getPlusOneTypesItems()
                // Event arguments alternate between the list resolved above and the matching
                // snapshot list, passengers first, then items.
                val event =
                        PlusOneChangedEvent(
                                updatedPlusOneTypesPassengers,
                                updatedPeoplePlusOneTypes,
                                updatedPlusOneTypesItems,
                                updatedItemsPlusOneTypes,
                        )
                // Logging runs before the cache is overwritten and the snapshot cleared, so it
                // compares against the previous values.
                logPlusOneChange(event, repositoriesContainer)

                // override the cached plus-one types passenger with the latest changes

                manager.cachePlusOneTypes(
                        updatedPeoplePlusOneTypes,
                        updatedItemsPlusOneTypes
                )
                // reset the plusOneTypesSnapShot value
                manager.setPlusOneTypesSnapshot(null)
                // reset the passengerCount in the ride payload based on the new selection
                val newPaxCount = manager.getAllowedPassengerCount(
                        (currentState?.getStatePayload() as ProposalStatePayload).getPassengersCount(),
                        manager.getValidPlusOneTypes()
                )
                (currentState?.getStatePayload() as ProposalStatePayload).passengersCount =
                        newPaxCount

            }

            // Only the step name decides the state type here; the payload comes from currentState
            // inside resolveNextState.
            val nextState = resolveNextState(nextStep, currentState, repositoriesContainer, tripStateMachine)

            // Forward navigation leaves the flow marked as not finished, unlike navigateNext.
            BookingFlowSteps.getInstance().setFinished(false)

            return nextState
        }

        /**
         * Moves the flow backward and returns the built state. A pending SCHEDULE step wins while
         * a prescheduled ride is being validated; otherwise the previous step is resolved. With no
         * previous step the flow either returns to address selection or asks to cancel the
         * prescheduled proposal. The flow is always marked finished afterwards.
         */
        @JvmStatic
    fun navigateNext(
        currentState: State<*>?,
        repositoriesContainer: RepositoriesContainer,
        tripStateMachine: StateMachine,
    ): State<*> {
        // Previous and pending steps are read once before any state is built, so the decisions
        // below use a consistent view.
        val bookingFlow = BookingFlowSteps.getInstance()
        val previousStep = bookingFlow.getPreviousStep()
        val pendingStep = bookingFlow.getPendingStep()

        // Re-enters SCHEDULE only when both conditions hold; a pending SCHEDULE in any other state
        // falls through to the previous-step logic.
        val nextState =
            if (currentState is RequestingValidatePrescheduledRideState && BookingFlowTrackingStep.SCHEDULE.name == pendingStep) {
                // While validating a prescheduled ride, a pending schedule step is entered again
                resolveNextState(pendingStep, currentState, repositoriesContainer, tripStateMachine)
            } else if (previousStep == null) {
                // With no previous step, the flow goes back to the address state when the current
                // state is RequestingTimeslotsMethodsState, or a details, extra-passengers or
                // schedule state whose step isNavigable reports as navigable. For example,
                // PrescheduleDetailsState with DETAILS not navigable leads to the cancel
                // confirmation instead.
                if ((currentState is RequestingTimeslotsMethodsState) ||
                    (bookingFlow.isNavigable(BookingFlowTrackingStep.DETAILS.name) &&
                            (currentState is PrescheduleDetailsState || currentState is RequestingTravelReasonState)) ||
                    (bookingFlow.isNavigable(BookingFlowTrackingStep.EXTRA_PASSENGERS.name) &&
                            (currentState is PrescheduleExtraPassengersState || currentState is RequestingExtraPassengersState)) ||
                    (bookingFlow.isNavigable(BookingFlowTrackingStep.SCHEDULE.name) && (currentState is PrescheduleTimeslotsState || currentState is RequestingTimeslotsState))
                ) {
                    ProposalEventHandler2(tripStateMachine).resetToPreviousAddressState(currentState)
                } else {
                    // The cancel path requires the current payload to implement IPayloadWithCore;
                    // the cast throws otherwise.
                    val payloadWithCore = currentState?.payload as IPayloadWithCore
                    // The dialog is set on the shared core payload before the state is built, so
                    // the confirm-cancel state carries it.
                    payloadWithCore.corePayload.alertDialogPayload =
                        ProposalEventHandler2.proposalCancelledDialog
                    tripStateMachine.buildState(
                        State
                            .builder(ConfirmCancelPrescheduledProposalState::class.java)
                            .setPayload(payloadWithCore),
                    )
                }
            } else {
                resolveNextState(previousStep, currentState, repositoriesContainer, tripStateMachine)
            }

        // Backward navigation always ends with the flow marked finished, whichever branch was
        // taken.
        BookingFlowSteps.getInstance().setFinished(true)
        return nextState
    }

        /**
         * Maps a step name to a newly built state. Any unknown name, including null, throws
         * IllegalEventInStateException. currentState must be non-null because of the !! below. The
         * proposal payload is created for every call but only the SCHEDULE branch uses it.
         */
        private fun resolveNextState(
                nextStep: String?,
                currentState: State<*>?,
                repositoriesContainer: RepositoriesContainer,
                tripStateMachine: StateMachine
        ): State<*> {
            val featureToggleRepository = repositoriesContainer.featureToggleRepository
            val preschedulingTimeslotsRepository = repositoriesContainer.preschedulingTimeslotsRepository

            val proposalPayload =
                    ProposalEventHandler2.createProposalPayload(currentState!!, tripStateMachine)

            val nextState = if (BookingFlowTrackingStep.SCHEDULE.name == nextStep) {
                // With prescheduling V3 on, the timeslot request payload wraps an inner payload
                // built from the proposal and true, and adds the repository's supported methods
                // and booking types plus false.
                if (featureToggleRepository.isPreschedulingV3Enabled) {
                    tripStateMachine.buildState(
                            State
                                    .builder(
                                            RequestingTimeslotsState::class.java,
                                    )
                                    .setPayload(
                                            RequestingTimeslotsStatePayload(
                                                    RequestingTimeslotsStatePayload(
                                                            proposalPayload,
                                                            true,
                                                    ),
                                                    preschedulingTimeslotsRepository.supportedTimeslotMethods,
                                                    preschedulingTimeslotsRepository.bookingTypes,
                                                    false,
                                            ),
                                    ),
                    )
                } else {
                    // Without V3 the shared timeslot singleton is reset: its supported-method list
                    // is cleared and left with a single entry, and cached responses are cleared.
                    PreschedulingTimeslotsRepository.getInstance().supportedTimeslotMethods.clear()
                    PreschedulingTimeslotsRepository.getInstance().supportedTimeslotMethods.add("")
                    PreschedulingTimeslotsRepository.getInstance().responseMap.clear()

                    val timeslotsPayload = RequestingTimeslotsStatePayload(
                            proposalPayload,
                            featureToggleRepository.shouldBlockOnDemandBooking(),
                    ).also {
                        // The request phase follows the on-demand block toggle: when blocked the
                        // request starts at SEND_GET_CITY, otherwise directly at SEND_TIMESLOTS.
                        it.requestPhase = (if (featureToggleRepository.shouldBlockOnDemandBooking()) RequestingTimeslotsStatePayload.RequestPhase.SEND_GET_CITY else RequestingTimeslotsStatePayload.RequestPhase.SEND_TIMESLOTS)
                    }
                    tripStateMachine.buildState(
                            State
                                    .builder(
                                            RequestingTimeslotsState::class.java,
                                    )
                                    .setPayload(
                                            timeslotsPayload,
                                    ),
                    )
                }
            } else if (BookingFlowTrackingStep.PROPOSALS.name == nextStep) {
                resolveProposalState(currentState, tripStateMachine, featureToggleRepository)
            } else if (BookingFlowTrackingStep.EXTRA_PASSENGERS.name == nextStep) {
                // ProposalsListState goes to the on-demand extra-passengers request with its
                // ProposalStatePayload; every other state goes to the preschedule variant and must
                // hold a PrescheduleStatePayload.
                if (currentState is ProposalsListState) {
                    buildState(
                            RequestingOnDemandExtraPassengersState::class.java,
                            currentState.getStatePayload() as ProposalStatePayload,
                            tripStateMachine,
                    )
                } else {
                    buildState(
                            RequestingExtraPassengersState::class.java,
                            currentState.getStatePayload() as PrescheduleStatePayload,
                            tripStateMachine,
                    )
                }
            } else if (BookingFlowTrackingStep.DETAILS.name == nextStep) {
                // A ProposalStatePayload is wrapped into a new PrescheduleStatePayload; an
                // existing PrescheduleStatePayload is reused as is.
                val prescheduleStatePayload = if (currentState.getStatePayload() is PrescheduleStatePayload) {
                    currentState.getStatePayload() as PrescheduleStatePayload
                } else {
                    PrescheduleStatePayload(currentState.getStatePayload() as ProposalStatePayload)
                }
                tripStateMachine.buildState(
                        State.builder(RequestingTravelReasonState::class.java)
                                .setPayload(
                                        prescheduleStatePayload,
                                ),
                )
            } else {
                throw IllegalEventInStateException(
                        currentState,
                        null,
                        "The next Preschedule step is not a known one",
                )
            }

            return nextState
        }

        /**
         * Chooses between validating a prescheduled ride and requesting a proposal. The current
         * payload must be a ProposalStatePayload.
         */
        private fun resolveProposalState(
                currentState: State<*>,
                tripStateMachine: StateMachine,
                featureToggleRepository: FeatureToggleRepository
        ): State<*> {
            // The state saved under this key is removed before moving to proposals.
            tripStateMachine.removeSavedPreviousStateByKey(
                    "via.rider.statemachine.eventhandlers.ProposalEventHandler.CLICK_EDIT_SCHEDULE_SAVED_STATE_KEY"
            )

            val statePayload: ProposalStatePayload =
                    currentState.getStatePayload() as ProposalStatePayload

            // Validation is chosen when V3 is on, or when the state is not
            // OnDemandExtraPassengersState and a ride schedule with a start time exists. For
            // example, V3 off, a non-on-demand state and a schedule whose startTime is null gives
            // RequestingProposalState.
            return if (
                featureToggleRepository.isPreschedulingV3Enabled ||
                        !(
                                currentState is OnDemandExtraPassengersState ||
                                        RideScheduleRepository.getInstance()
                                                .getRideSchedule() == null ||
                                        RideScheduleRepository.getInstance()
                                                .getRideSchedule()
                                                .startTime == null
                        )
            ) {
                createValidateState(statePayload, tripStateMachine)
            } else {
                buildState(RequestingProposalState::class.java, statePayload, tripStateMachine)
            }
        }

        /**
         * Marks LOADER as completed before building the validation state. Its payload bundles the
         * proposal payload with the current ride schedule and the selected timeslot method, both
         * read from their singletons at call time.
         */
        private fun createValidateState(
            statePayload: ProposalStatePayload,
            tripStateMachine: StateMachine,
        ): State<*> {
            BookingFlowSteps.getInstance().markCompleted(BookingFlowTrackingStep.LOADER.name)
            return buildState(
                RequestingValidatePrescheduledRideState::class.java,
                RequestingValidatePrescheduledRideStatePayload(
                    statePayload,
                    RideScheduleRepository.getInstance().getRideSchedule(),
                    PreschedulingTimeslotsRepository.getInstance().selectedTimeslotMethod,
                ),
                tripStateMachine,
            )
        }

        /**
         * Builds a state of the given class through the state machine and returns it typed as that
         * class.
         */
        private fun <NewStateT : State<*>> buildState(
                state: Class<NewStateT>,
                payload: Any,
                tripStateMachine: StateMachine,
        ): NewStateT {
            val stateToSend = tripStateMachine.buildState(State.builder(state).setPayload(payload))
            return stateToSend
        }

        /**
         * Sends one analytics event whose properties are all strings. Counts are always included,
         * type strings and user selection only when non-empty, and price only when non-null.
         * ride_id is written even when rideId is null, since the nullable toString yields the text
         * "null".
         */
        fun logPlusOneChangeEvent(
                eventName: String,
                originalPassengerCount: Int,
                newPassengerCount: Int,
                rideId: Long?,
                newProposalPrice: Long?,
                userSelection: String?,
                originalPaxTypes: String,
                newPaxTypes: String,
                originalItemCount: Int,
                newItemCount: Int,
                originalItemsTypes: String,
                newItemsTypes: String
        ) {
            val eventMap = HashMap<String, String>()
            eventMap["orig_pax"] =
                    originalPassengerCount.toString()
            eventMap["new_pax"] =
                    newPassengerCount.toString()
            eventMap["ride_id"] = rideId.toString()
            // Phase depends only on whether a ride id exists. For example, rideId 42 gives "wfr"
            // and null gives "set_pu_do".
            eventMap["phase"] =
                    if (rideId != null) "wfr"
                    else "set_pu_do"

            if (!TextUtils.isEmpty(originalPaxTypes)) {
                eventMap["orig_pax_types"] =
                        originalPaxTypes
            }
            if (!TextUtils.isEmpty(newPaxTypes)) {
                eventMap["new_pax_types"] = newPaxTypes
            }
            if (!TextUtils.isEmpty(userSelection)) {
                eventMap["user_selection"] = userSelection!!
            }
            newProposalPrice?.let {
                eventMap["new_proposal_price"] = it.toString()
            }

            eventMap["orig_extra_items"] =
                    originalItemCount.toString()
            eventMap["new_extra_items"] = newItemCount.toString()

            if (!TextUtils.isEmpty(originalItemsTypes)) {
                eventMap["orig_extra_items_types"] = originalItemsTypes
            }
            if (!TextUtils.isEmpty(newItemsTypes)) {
                eventMap["new_extra_items_types"] = newItemsTypes
            }

            AnalyticsLogger.logCustomProperty(
                    eventName,
                    MParticle.EventType.Transaction,
                    eventMap,
            )
        }

        /**
         * Formats the original and new passenger and item type lists, then logs
         * "change_pax_confirm" only if plus-one types are disabled or either formatted pair
         * differs. With the toggle on and identical strings, nothing is sent.
         */
        fun logPlusOneChange(
                event: PlusOneChangedEvent,
                repositoriesContainer: RepositoriesContainer,
        ) {
            val originalPassengerTypes: String =
                    PlusOneTypeFormatter.formatPlusOneTypeForMparticle(event.originalPlusOneTypesPassengers)
            val newPassengerTypes: String =
                    PlusOneTypeFormatter.formatPlusOneTypeForMparticle(event.newPlusOneTypesPassengers)
            val originalItemsTypes: String =
                    PlusOneTypeFormatter.formatPlusOneTypeForMparticle(
                            event.originalPlusOneTypesItems
                    )
            val newItemsTypes: String =
                    PlusOneTypeFormatter.formatPlusOneTypeForMparticle(event.newPlusOneTypesItems)
            if (
                    !repositoriesContainer.featureToggleRepository.isPlusOneTypesEnabled ||
                            originalPassengerTypes != newPassengerTypes ||
                            originalItemsTypes != newItemsTypes
            ) {

                val originalPassengerCount = event.originalPassengersCount
                val newPassengerCount = event.newPassengersCount

                // A missing ride repository or an empty id both give null, which the event reports
                // as the "set_pu_do" phase.
                val rideId = repositoriesContainer.rideRepository?.getRideId()?.orElse(null)

                // Price and user selection are passed as null, so those properties are left out of
                // this event.
                logPlusOneChangeEvent(
                        "change_pax_confirm",
                        originalPassengerCount,
                        newPassengerCount,
                        rideId,
                        null,
                        null,
                        originalPassengerTypes,
                        newPassengerTypes,
                        event.originalItemsCount,
                        event.newItemsCount,
                        originalItemsTypes,
                        newItemsTypes
                )
            }
        }
    }
}
