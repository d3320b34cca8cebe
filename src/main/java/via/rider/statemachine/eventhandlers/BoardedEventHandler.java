/*
 * Callbacks that BoardedEventRouter dispatches to: each of the three takes the current State and a
 * typed event, and returns the State that routeEvent hands back.
 */
package via.rider.statemachine.eventhandlers;

import via.rider.statemachine.events.legacy.HbBoardedEvent;
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent;
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent;
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

public interface BoardedEventHandler extends IEventHandler {

    /**
     * Same signature as in LegacyEventHandler, as is onLegacyResetDropoff, so a class implementing
     * both interfaces supplies one shared body for each.
     */
    State onLegacyResetPickup(final State state, final LegacyResetPickupEvent event);

    State onLegacyResetDropoff(final State state, final LegacyResetDropoffEvent event);

    State onHbBoarded(final State state, final HbBoardedEvent event);
}
