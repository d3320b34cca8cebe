/*
 * Checks the StateMachineHolder singleton against the app's own states and events. It must be the
 * machine getStateMachine hands out, start in MapLoadingState, and count the deeplink loading
 * state as ignored but not BoardedState. An event no handler takes in the current state must leave
 * the state and the listeners alone. reset() does count as a change: it puts a MapLoadingState in
 * place and tells subscribers, with the replaced state as previous.
 */
package via.rider.statemachine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent
import via.rider.statemachine.states.boarded.BoardedState
import via.rider.statemachine.states.loading.MapLoadingState
import via.rider.statemachine.states.loading.MapLoadingWithDeeplinkState
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.interfaces.StateChangeListener

/** The app's machine as StateMachineHolder builds it, with the app's own states and events. */
@RunWith(RobolectricTestRunner::class)
class StateMachineHolderTest {

    @Test
    fun startsInMapLoading_oneMachine_loadingStatesIgnored() {
        val holder = StateMachineHolder.getInstance()
        holder.reset()
        // getInstance and getStateMachine give the same object, so both paths reach one machine.
        assertSame(holder, StateMachineHolder.getStateMachine())
        assertTrue(holder.state is MapLoadingState)
        assertTrue(holder.isIgnoredState(MapLoadingWithDeeplinkState::class.java))
        assertFalse(holder.isIgnoredState(BoardedState::class.java))
    }

    @Test
    fun eventsNoHandlerTakes_leaveTheState_andListenersAreToldOnlyOfChanges() {
        val holder = StateMachineHolder.getInstance()
        holder.reset()
        val start = holder.state
        val told = mutableListOf<Pair<State<*>?, State<*>?>>()
        val listener = StateChangeListener { new, old -> told += new to old }
        holder.subscribe(listener)
        try {
            holder.dispatch(Event.Builder(LegacyResetPickupEvent::class.java))
            // No registered handler takes a pickup reset in MapLoadingState, so the state object
            // stays the same.
            assertSame(start, holder.state)
            assertTrue(told.isEmpty())

            holder.reset()
            // The one notification comes from reset, not from the ignored event.
            assertEquals(1, told.size)
            assertSame(start, told[0].second)
            assertTrue(told[0].first is MapLoadingState)
        } finally {
            holder.unsubscribe(listener)
        }
    }
}
