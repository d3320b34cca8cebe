/*
 * Drives the shared StateMachineHolder singleton into a boarded ride and back to idle, checking
 * both the states reached and what a subscribed StateChangeListener hears. Repositories are
 * initialised and the holder is reset first, so the run starts from the holder's initial state
 * whatever an earlier test left. The finally block undoes the subscription and resets again for
 * the next test. Each state is read right after its dispatch, so the assertions rely on dispatch
 * having settled the new state by the time it returns.
 */
package via.rider.statemachine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import via.rider.frontend.entity.ride.RideDetails
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.response.HeartBeatResponse
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.events.legacy.HbBoardedEvent
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.payload.LegacyPayload
import via.rider.statemachine.states.boarded.BoardedState
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.interfaces.StateChangeListener

/** The app's machine with BoardedStateEventHandler registered: heartbeat in boarded, then a pickup reset. */
@RunWith(RobolectricTestRunner::class)
class BoardedStateEventHandlerTest {

    @Test
    fun boarded_keepsHeartbeat_thenResetPickupMovesToIdle_andListenerIsTold() {
        RepositoriesContainer.getInstance().init(RuntimeEnvironment.getApplication())
        val holder = StateMachineHolder.getInstance()
        holder.reset()
        val told = mutableListOf<Pair<State<*>?, State<*>?>>()
        // The listener gets the new state first and the old one second, so in each recorded pair
        // first is where the machine went and second is where it came from.
        val listener = StateChangeListener { new, old -> told += new to old }
        holder.subscribe(listener)
        try {
            // first heartbeat brings the machine into BoardedState with a LegacyPayload
            val hb1 = HeartBeatResponse("hb-1", RideDetails(7L, RideStatus.BOARDED), null)
            holder.dispatch(Event.Builder(HbBoardedEvent::class.java).setPayload(hb1))
            val boarded = holder.state
            assertTrue(boarded is BoardedState)
            assertSame(hb1, (boarded.payload as LegacyPayload).heartBeatResponse)
            // A single notification so far: the move from the reset start state into BoardedState.
            assertEquals(1, told.size)

            // a later heartbeat keeps the same BoardedState, with the new heartbeat in its payload
            val hb2 = HeartBeatResponse("hb-2", RideDetails(7L, RideStatus.BOARDED), null)
            holder.dispatch(Event.Builder(HbBoardedEvent::class.java).setPayload(hb2))
            // assertSame shows the machine keeps the very same BoardedState object and only swaps
            // its payload for hb2.
            assertSame(boarded, holder.state)
            assertSame(hb2, (holder.state.payload as LegacyPayload).heartBeatResponse)
            // The ride status is read through a null-safe chain, so a missing ride detail shows up
            // as null and fails this check.
            assertEquals(RideStatus.BOARDED, (holder.state.payload as LegacyPayload).heartBeatResponse?.currentRideDetails?.rideStatus)

            // resetting the pickup leaves boarded for the idle state the handler builds (destination first by default)
            holder.dispatch(Event.Builder(LegacyResetPickupEvent::class.java))
            val idle = holder.state
            assertTrue(idle is SetDestinationAfterProposalState)
            val payload = idle.payload as IdleStatePayload
            // A fresh idle payload: no destination point or place, not ready for a proposal, and a
            // passenger count of 1.
            assertNull(payload.destinationLatLng)
            assertNull(payload.destinationPoiEntity)
            assertFalse(payload.isReadyForProposal)
            assertEquals(1, payload.passengersCount)
            assertSame(idle, told.last().first)
            assertSame(boarded, told.last().second)
        } finally {
            // Unsubscribing before the reset keeps the reset's own change notification out of this
            // list and leaves no listener on the singleton for later tests.
            holder.unsubscribe(listener)
            holder.reset()
        }
    }
}
