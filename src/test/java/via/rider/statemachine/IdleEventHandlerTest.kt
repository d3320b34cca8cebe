/*
 * Walks the idle flow on the shared StateMachineHolder. A MapReadyEvent carrying a LatLng must
 * start the destination-first map state with that point as both origin and current map location.
 * Tapping the origin field then moves into the origin-editing state carrying the same origin. The
 * WAV toggle round trip must return there. Resetting at the start and in finally keeps the
 * singleton's state from leaking between tests.
 */
package via.rider.statemachine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import via.rider.frontend.entity.location.LatLng
import via.rider.statemachine.events.idle.ClickOriginAddressViewEvent
import via.rider.statemachine.eventhandlers.IdleEventHandler
import via.rider.statemachine.events.map.MapReadyEvent
import via.rider.statemachine.events.toolbar.ClickNegativeWavConfirmationEvent
import via.rider.statemachine.events.toolbar.ClickToolbarWavButtonEvent
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.WavToggleConfirmationDialogState
import via.rider.statemachine.states.idle.map.DestinationMapReadyAndMovingState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInClickToEditOriginAddressState
import via.statemachine.Event

/** The idle flow through the app's machine: the map gets ready, the rider taps the origin field, opens and declines the WAV toggle. */
@RunWith(RobolectricTestRunner::class)
class IdleEventHandlerTest {

    @Test
    fun mapReadyStartsTheDestinationFirstFlow_thenOriginTapEditsTheOrigin() {
        val holder = StateMachineHolder.getInstance()
        holder.reset()
        try {
            // Any fixed point works; the test only checks that it is carried unchanged from state
            // to state.
            val here = LatLng(32.0853, 34.7818)
            holder.dispatch(Event.Builder(MapReadyEvent::class.java).setPayload(here))
            val ready = holder.state
            assertTrue(ready is DestinationMapReadyAndMovingState)
            val payload = ready.payload as IdleStatePayload
            assertEquals(here, payload.originLatLng)
            assertEquals(here, payload.currentMapLocation)

            holder.dispatch(Event.Builder(ClickOriginAddressViewEvent::class.java))
            val editing = holder.state
            assertTrue(editing is UpdatePermittedAreasInClickToEditOriginAddressState)
            // The payload type changes from IdleStatePayload to EditIdleAddressStatePayload, but
            // the origin carries across.
            assertEquals(here, (editing.payload as EditIdleAddressStatePayload).originLatLng)

            // the WAV toggle saves the state it leaves; declining pops it back, once
            holder.dispatch(Event.Builder(ClickToolbarWavButtonEvent::class.java))
            assertTrue(holder.state is WavToggleConfirmationDialogState)
            holder.dispatch(Event.Builder(ClickNegativeWavConfirmationEvent::class.java))
            // Only the class is compared, so this holds whether the handler returns the saved
            // instance or builds a new one of the same type.
            assertEquals(UpdatePermittedAreasInClickToEditOriginAddressState::class.java, holder.state.javaClass)
            // Null shows the decline already consumed the entry under WAV_TOGGLE_SAVED_STATE_KEY;
            // this pop also removes anything left, which is harmless as the holder is reset next.
            assertNull(holder.popSavedPreviousStateByKey(IdleEventHandler.WAV_TOGGLE_SAVED_STATE_KEY))
        } finally {
            holder.reset()
        }
    }
}
