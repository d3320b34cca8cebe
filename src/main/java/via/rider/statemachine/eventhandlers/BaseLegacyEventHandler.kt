package via.rider.statemachine.eventhandlers

import via.rider.components.tracking.BookingFlowSteps
import via.rider.frontend.entity.location.LatLng
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.feedback.RideFeedbackState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState
import via.rider.util.LocationProvider
import via.rider.util.LatLngConverter
import via.rider.interfaces.IPayloadWithCore
import via.statemachine.EventHandler
import via.statemachine.State
import via.statemachine.StateMachine

/**
 * The type Base legacy event handler.
 */
abstract class BaseLegacyEventHandler(stateMachine: StateMachine) : EventHandler(stateMachine) {
    /**
     * Gets repositories container.
     *
     * @return the repositories container
     */
    lateinit var repositoriesContainer: RepositoriesContainer
        private set

    /**
     * Instantiates a new Base legacy event handler.
     */
    init {
        // The container is taken once per handler instance, so every method here works against the
        // same shared singleton rather than looking it up per call.
        repositoriesContainer = RepositoriesContainer.getInstance()
    }


    /**
     * Clears only destination-side fields and manual-selection flags; the origin is left as it was
     * so a reset keeps the pickup point.
     */
    private fun resetDestination(payload: IdleStatePayload, resetPassengers: Boolean) {
        payload.destinationLatLng = null
        payload.destinationAddress = null
        payload.destinationPoiEntity = null
        payload.isOriginManuallySelected = false
        payload.isDestinationManuallySelected = false
        payload.cameraZoomLevel = 17.0f
        payload.bottomSheetState = 4

        // Passenger count returns to one and plus-one items to zero only on request, and the
        // concession plus-one manager is reset with them so the two never disagree.
        if (resetPassengers) {
            payload.passengersCount = 1
            payload.plusOneTypesItemsCount = 0


            repositoriesContainer.concessionPlusOneResponseManager.reset()
        }


        // Markers are cleared after every field reset, whether or not passengers were reset.
        payload.clearMarkers()
    }


    /**
     * Reset to previous address state state.
     *
     * @param state the state
     * @return the state
     */
    fun resetToPreviousAddressState(state: State<*>): State<*> {
        // Popping removes the saved state under this key, so a second call without a new save
        // falls through to the pickup reset.
        val previousState = stateMachine.popSavedPreviousStateByKey("CLICK_SET_ADDRESS_BEFORE_PROPOSAL_STATE_KEY")

        // Only an idle state is restored, rebuilt with its own payload; anything else, including
        // no saved state, resets the pickup instead.
        return if (previousState is IdleState) {
            val payload = previousState.payload


            stateMachine.buildState(
                    State.builder(previousState.javaClass)
                            .setPayload(payload)
                            .setReuseLastState(false))
        } else {
            resetPickup(state)
        }
    }


    /**
     * Leaves the proposal flow: the tracked booking steps are dropped and the address state held
     * before the proposal comes back.
     *
     * @param state the state
     * @return the state
     */
    fun leaveProposalFlow(state: State<*>): State<*> {
        BookingFlowSteps.getInstance().setSteps(emptyList())
        return resetToPreviousAddressState(state)
    }


    /**
     * Gets last known lat lng.
     *
     * @return the last known lat lng
     */
    fun getLastKnownLatLng(): LatLng {
        return LatLngConverter.getLastKnownLocation(LocationProvider.getInstance(), repositoriesContainer.cityRepository.city)
    }


    /**
     * Build idle state payload idle state payload.
     *
     * @param state           the state
     * @param resetPassengers the reset passengers
     * @return the idle state payload
     */
    protected fun buildIdleStatePayload(state: State<*>, resetPassengers: Boolean): IdleStatePayload {
        var idleStatePayload: IdleStatePayload

        val statePayload = state.statePayload
        if (statePayload is IPayloadWithCore) {
            // A payload carrying a core is reused directly, keeping its origin and other core
            // data.
            idleStatePayload = IdleStatePayload(statePayload.corePayload)

        } else {

            // Which idle state to look back to depends on the destination-first setting, mirroring
            // the state picked in setAfterProposalStateClass.
            val localClass = if (repositoriesContainer.settingsManager.isDestinationFirst()) SetDestinationState::class.java else SetOriginState::class.java


            val setOriginState = stateMachine.getStateInHistoryByClassType(localClass) as IdleState?

            if (setOriginState != null) {

                // This cast assumes the idle state found in history always carries a payload with
                // a core; any other payload type throws here.
                val payload = setOriginState.statePayload as IPayloadWithCore

                idleStatePayload = IdleStatePayload(payload.corePayload)

            } else {

                // With no source to copy from, the origin falls back to the last known location
                // for the current city.
                idleStatePayload = IdleStatePayload()
                idleStatePayload.originLatLng = getLastKnownLatLng()
            }
        }


        // Destination reset runs after the payload is chosen, so a copied core never brings its
        // old destination into the new idle state.
        resetDestination(idleStatePayload, resetPassengers)
        // Forcing this false keeps a reset from jumping straight back into a proposal.
        idleStatePayload.isReadyForProposal = false


        // A copied core may have no origin; after feedback the last known location fills it so the
        // idle screen has a pickup point.
        if (state is RideFeedbackState && idleStatePayload.originLatLng == null) {
            idleStatePayload.originLatLng = getLastKnownLatLng()
        }

        return idleStatePayload
    }


    /**
     * Gets set after proposal state class.
     *
     * @return the set after proposal state class
     */
    protected val setAfterProposalStateClass: Class<out State<*>>
        get() = if (!repositoriesContainer.settingsManager.isDestinationFirst()) {
            SetOriginAfterProposalState::class.java
        } else {
            SetDestinationAfterProposalState::class.java
        }


    /**
     * Resets the pickup by building the set after proposal state.
     *
     * @param state           the state
     * @param resetPassengers the reset passengers
     * @return the state
     */
    fun resetPickup(state: State<*>, resetPassengers: Boolean = false): State<*> {
        val payload = buildIdleStatePayload(state, resetPassengers)

        return buildState(setAfterProposalStateClass, payload, false)
    }
}
