package via.rider.statemachine.eventhandlers

import via.rider.statemachine.events.legacy.HbBoardedEvent
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent
import via.rider.statemachine.payload.LegacyPayload
import via.rider.statemachine.states.boarded.BoardedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.statemachine.State
import via.statemachine.StateEventPair
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler

/**
 * The type Boarded state event handler.
 */
@AutoEventHandler(events = [HbBoardedEvent::class, LegacyResetDropoffEvent::class, LegacyResetPickupEvent::class])
class BoardedStateEventHandler
/**
 * Instantiates a new Boarded state event handler.
 *
 * @param stateMachine the state machine
 */
internal constructor(stateMachine: StateMachine) : BaseLegacyEventHandler(stateMachine), BoardedEventHandler {


    private fun getOrCreateLegacyPayload(state: State<*>): LegacyPayload {
        // The existing payload is reused only for a boarded state whose payload type can hold a
        // LegacyPayload; otherwise heartbeat data starts on a fresh payload.
        if (BoardedState::class.java.isAssignableFrom(state.javaClass) && state.payload != null && state.payloadClassType.isAssignableFrom(LegacyPayload::class.java)) {
            return state.payload as LegacyPayload
        } else {
            return LegacyPayload()
        }
    }

    /**
     * On legacy reset pickup state.
     *
     * @param state the state
     * @param event the event
     * @return the state
     */
    override fun onLegacyResetPickup(state: State<*>, event: LegacyResetPickupEvent): State<*> {
        // Edit address states are dropped from history first so the idle state search and later
        // back navigation cannot land on a stale edit screen.
        stateMachine.removeStateFromHistoryByClassType(EditOriginAddressState::class.java)
        stateMachine.removeStateFromHistoryByClassType(EditDestinationAddressState::class.java)

        // Passengers are reset here, as in the accepted handler's pickup reset.
        return resetPickup(state, true)
    }


    /**
     * On legacy reset dropoff state.
     *
     * @param state the state
     * @param event the event
     * @return the state
     */
    override fun onLegacyResetDropoff(state: State<*>, event: LegacyResetDropoffEvent): State<*> {
        // The same history cleanup runs before restoring the previous address state, so both reset
        // paths leave no edit states behind.
        stateMachine.removeStateFromHistoryByClassType(EditOriginAddressState::class.java)
        stateMachine.removeStateFromHistoryByClassType(EditDestinationAddressState::class.java)

        return resetToPreviousAddressState(state)
    }

    /**
     * Get handled state event pairs list.
     *
     * @return the list
     */
    override val handledStateEventPairs: List<StateEventPair>
        get() {
            // Heartbeat events are not listed; only the two reset events on a boarded state
            // appear.
            return listOf(
                    StateEventPair(BoardedState::class.java, LegacyResetPickupEvent::class.java),
                    StateEventPair(BoardedState::class.java, LegacyResetDropoffEvent::class.java))
        }

    /**
     * On hb boarded state.
     *
     * @param state the state
     * @param event the event
     * @return the state
     */
    override fun onHbBoarded(state: State<*>, event: HbBoardedEvent): State<*> {
        val legacyPayload = getOrCreateLegacyPayload(state)
        legacyPayload.heartBeatResponse = event.payload


        return stateMachine.buildState(
                State.builder(BoardedState::class.java)
                        .setPayload(legacyPayload))
    }
}
