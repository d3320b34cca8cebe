/*
 * Routes events to a BoardedEventHandler. handledEventTypes names the three event classes covered.
 * routeEvent first has the handler check the state, then picks the callback whose event class
 * matches exactly and returns that callback's State.
 */
package via.rider.statemachine.eventhandlers;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.events.legacy.HbBoardedEvent;
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent;
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent;
import via.statemachine.Event;
import via.statemachine.State;

public final class BoardedEventRouter {

    /**
     * Returns a fixed-size list from Arrays.asList, so adding or removing throws
     * UnsupportedOperationException. It names the same classes that routeEvent tests.
     */
    public static List handledEventTypes(final BoardedEventHandler handler) {
        return Arrays.asList(
            HbBoardedEvent.class,
            LegacyResetDropoffEvent.class,
            LegacyResetPickupEvent.class
        );
    }

    // Dispatches by the event's exact class; any other event yields null.
    public static State routeEvent(
        final BoardedEventHandler handler, 
        final State state, 
        final Event event
    ) {
        // Runs before any dispatch, so whatever it checks applies even to events that fall through
        // to null.
        handler.verifyRequiredState(state, event);
        // The event.getClass() calls require a non-null event.
        return HbBoardedEvent.class.equals(event.getClass())
            ? handler.onHbBoarded(state, (HbBoardedEvent) event)
            : LegacyResetDropoffEvent.class.equals(event.getClass())
            ? handler.onLegacyResetDropoff(state, (LegacyResetDropoffEvent) event)
            : LegacyResetPickupEvent.class.equals(event.getClass())
            ? handler.onLegacyResetPickup(state, (LegacyResetPickupEvent) event)
            : null;
    }
}
