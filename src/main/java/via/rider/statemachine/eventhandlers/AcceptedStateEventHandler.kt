package via.rider.statemachine.eventhandlers

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.statemachine.events.legacy.HbAcceptedEvent
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent
import via.rider.statemachine.events.proposal.ProposalAcceptedResponseEvent
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent
import via.rider.statemachine.payload.LegacyPayload
import via.rider.statemachine.payload.PaymentViewPayload
import via.rider.statemachine.states.accepted.AcceptedState
import via.rider.statemachine.states.accepted.WaitingForAcceptedHBState
import via.statemachine.State
import via.statemachine.StateEventPair
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler

/**
 * The type Accepted state event handler.
 */
@AutoEventHandler(events = [HbAcceptedEvent::class, ProposalAcceptedResponseEvent::class, LegacyResetDropoffEvent::class, LegacyResetPickupEvent::class, PersonaChangeResponseEvent::class, ChangePersonaRequestSent::class, MapMoveFinishedEvent::class])
class AcceptedStateEventHandler
/**
 * Instantiates a new Accepted state event handler.
 *
 * @param stateMachine the state machine
 */
internal constructor(stateMachine: StateMachine) : BaseLegacyEventHandler(stateMachine), LegacyEventHandler {


    private fun getOrCreateLegacyPayload(state: State<*>): LegacyPayload {
        // The existing payload is reused only when the state is an accepted state and its declared
        // payload type can hold a LegacyPayload; otherwise a fresh one is built, dropping any
        // earlier data.
        if (AcceptedState::class.java.isAssignableFrom(state.javaClass) && state.payload != null && state.payloadClassType.isAssignableFrom(LegacyPayload::class.java)) {
            return state.payload as LegacyPayload
        } else {
            return LegacyPayload()
        }
    }

    /**
     * On hb accepted state.
     *
     * @param state the state
     * @param event the event
     * @return the state
     */
    override fun onHbAccepted(state: State<*>, event: HbAcceptedEvent): State<*> {
        val legacyPayload = getOrCreateLegacyPayload(state)
        // Each heartbeat overwrites the previous response on the same payload object.
        legacyPayload.heartBeatResponse = event.payload


        return stateMachine.buildState(
                State.builder(AcceptedState::class.java)
                        .setPayload(legacyPayload))
    }


    /**
     * On proposal accepted response state.
     *
     * @param state the state
     * @param event the event
     * @return the state
     */
    override fun onProposalAcceptedResponse(state: State<*>, event: ProposalAcceptedResponseEvent): State<*> {
        // The accepted response payload is passed on as is; the accepted state itself is entered
        // only once the heartbeat arrives.
        return stateMachine.buildState(
                State.builder(WaitingForAcceptedHBState::class.java)
                        .setPayload(event.payload))
    }

    /**
     * On change persona request sent state.
     *
     * @param state the state
     * @param event the event
     * @return the state
     */
    override fun onChangePersonaRequestSent(state: State<*>, event: ChangePersonaRequestSent): State<*> {
        // A new payload is built rather than reusing the current one, so the accepted state shown
        // after this carries only the persona change status.
        val payload = LegacyPayload()
        payload.paymentViewPayload = PaymentViewPayload(
                AccessFromScreenEnum.WaitForRide,
                PaymentViewPayload.PaymentViewAction.CHANGE_PROFILES,
                PaymentViewPayload.PersonaChangeStatus.SENT)


        return stateMachine.buildState(
                State.builder(AcceptedState::class.java)
                        .setPayload(payload))
    }

    /**
     * On persona change response state.
     *
     * @param state the state
     * @param event the event
     * @return the state
     */
    override fun onPersonaChangeResponse(state: State<*>, event: PersonaChangeResponseEvent): State<*> {
        // Same screen and action as the request-sent case, differing only in the SUCCESS status.
        val payload = LegacyPayload()
        payload.paymentViewPayload = PaymentViewPayload(
                AccessFromScreenEnum.WaitForRide,
                PaymentViewPayload.PaymentViewAction.CHANGE_PROFILES,
                PaymentViewPayload.PersonaChangeStatus.SUCCESS)


        return stateMachine.buildState(
                State.builder(AcceptedState::class.java)
                        .setPayload(payload))
    }

    /**
     * On legacy reset pickup state.
     *
     * @param state the state
     * @param event the event
     * @return the state
     */
    override fun onLegacyResetPickup(state: State<*>, event: LegacyResetPickupEvent): State<*> {
        // Unlike the base resetPickup default, this always resets passengers to one and clears
        // plus-one data.
        return buildState(setAfterProposalStateClass, buildIdleStatePayload(state, true), false)
    }


    /**
     * On legacy reset dropoff state.
     *
     * @param state the state
     * @param event the event
     * @return the state
     */
    override fun onLegacyResetDropoff(state: State<*>, event: LegacyResetDropoffEvent): State<*> {
        return resetToPreviousAddressState(state)
    }

    /**
     * Get handled state event pairs list.
     *
     * @return the list
     */
    override val handledStateEventPairs: List<StateEventPair>
        get() {
            // Heartbeat and proposal-accepted events are not listed here, so this list covers only
            // the pairs below; the reset events are also accepted while still waiting for the
            // accepted heartbeat.
            return listOf(
                    StateEventPair(AcceptedState::class.java, PersonaChangeResponseEvent::class.java),
                    StateEventPair(AcceptedState::class.java, ChangePersonaRequestSent::class.java),

                    StateEventPair(AcceptedState::class.java, LegacyResetPickupEvent::class.java),
                    StateEventPair(AcceptedState::class.java, LegacyResetDropoffEvent::class.java),

                    StateEventPair(WaitingForAcceptedHBState::class.java, LegacyResetPickupEvent::class.java),
                    StateEventPair(WaitingForAcceptedHBState::class.java, LegacyResetDropoffEvent::class.java),
                    StateEventPair(AcceptedState::class.java, MapMoveFinishedEvent::class.java))
        }

    /**
     * On map move finished state.
     *
     * @param state the state
     * @param event the event
     * @return the state
     */
    override fun onMapMoveFinished(state: State<*>, event: MapMoveFinishedEvent): State<*> {
        // Only an accepted state is rebuilt, keeping its payload; any other state is returned
        // unchanged.
        if (state is AcceptedState) {
            return buildState(AcceptedState::class.java, state.payload, true, true)
        }

        return state
    }
}
