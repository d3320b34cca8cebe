/*
 * Builds a private StateMachine to check the core loop. dispatch finds a handler for the current
 * state and the event, the handler returns the next state or null, and only a real change updates
 * previousState and notifies subscribers. Constructing GoHandler and BackHandler with the machine
 * is all the wiring the test does. GoHandler is reached through GoEventRouter, like the app's
 * legacy handlers, and BackHandler through its AutoEventHandler annotation, with onBack taking the
 * BackEvent. The saved-state store under BEFORE_GO links the two: GoHandler fills it and
 * BackHandler pops it.
 */
package via.statemachine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import via.statemachine.annotations.AutoEventHandler
import via.statemachine.annotations.AutoStateAnalytics
import via.statemachine.interfaces.IEventHandler
import via.statemachine.interfaces.StateChangeListener

class StateMachineTest {

    class IdleS : State<String>()

    @AutoStateAnalytics(states = BusyS::class)
    class BusyS : State<String>()

    class GoEvent : Event<String>() {
        /**
         * The payload is declared as String, and GoHandler passes it straight into BusyS, a
         * State<String>.
         */
        override fun getPayloadClassType(): Class<*> = String::class.java
    }

    class BackEvent : Event<Any>()
    class StrayEvent : Event<Any>()

    /** Event interface with its router beside it, as the app's LegacyEventHandler/LegacyEventRouter. */
    interface GoEventHandler : IEventHandler {
        fun onGo(state: State<*>, event: GoEvent): State<*>
    }

    /**
     * handledEventTypes lists what the router takes. routeEvent first runs verifyRequiredState,
     * then matches the exact event class, so a subclass of GoEvent gives null, meaning not
     * handled.
     */
    object GoEventRouter {
        @JvmStatic
        fun handledEventTypes(handler: GoEventHandler): List<*> = listOf(GoEvent::class.java)

        @JvmStatic
        fun routeEvent(handler: GoEventHandler, state: State<*>, event: Event<*>): State<*>? {
            handler.verifyRequiredState(state, event)
            return if (GoEvent::class.java == event.javaClass) handler.onGo(state, event as GoEvent) else null
        }
    }

    class GoHandler(stateMachine: StateMachine) : EventHandler(stateMachine), GoEventHandler {
        /**
         * GoEvent is paired with IdleS only; BusyS has no pair for it.
         */
        override val handledStateEventPairs = listOf(StateEventPair(IdleS::class.java, GoEvent::class.java))

        override fun onGo(state: State<*>, event: GoEvent): State<*> {
            // The state being left is saved before the new one is built, so BackHandler can return
            // to it.
            stateMachine.savePreviousState("BEFORE_GO", state)
            return buildState(BusyS::class.java, event.payload)
        }
    }

    /** No router class: routed by the annotation to onBack. */
    @AutoEventHandler(events = [BackEvent::class])
    class BackHandler(stateMachine: StateMachine) : EventHandler(stateMachine) {
        /**
         * The pop returns the saved state and removes it; with nothing saved it gives null, and
         * the state stays as it is.
         */
        fun onBack(state: State<*>, event: BackEvent): State<*>? = stateMachine.popSavedPreviousStateByKey("BEFORE_GO")
    }

    @Test
    fun eventsMoveStatesThroughTheirHandlers() {
        val machine = StateMachine(State.builder(IdleS::class.java).setPayload("start"))
        val idle = machine.state
        val changes = mutableListOf<Pair<State<*>, State<*>>>()
        machine.subscribe(StateChangeListener { newState, previousState -> changes += newState to previousState })
        GoHandler(machine)
        BackHandler(machine)

        // StrayEvent has no handler, so neither the state nor the listener changes.
        machine.dispatch(Event.Builder(StrayEvent::class.java))
        assertSame(idle, machine.state)
        assertTrue(changes.isEmpty())

        machine.dispatch(Event.Builder(GoEvent::class.java).setPayload("ride"))
        assertTrue(machine.state is BusyS)
        assertEquals("ride", machine.state.payload)
        assertSame(idle, machine.previousState)
        assertEquals(listOf<Pair<State<*>, State<*>>>(machine.state to idle), changes)

        val busy = machine.state
        machine.dispatch(Event.Builder(GoEvent::class.java).setPayload("again")) // only taken in IdleS
        assertSame(busy, machine.state)

        machine.dispatch(Event.Builder<Any>(BackEvent::class.java))
        assertSame(idle, machine.state)
        // The return to idle is a second real change and is reported too.
        assertEquals(2, changes.size)
        // The earlier pop removed the entry, so a second pop finds nothing.
        assertNull(machine.popSavedPreviousStateByKey("BEFORE_GO"))
    }
}
