/*
 * Callbacks that LegacyEventRouter dispatches to, one for each event class it lists. Each takes
 * the current State and a typed event, and returns the State that routeEvent passes back.
 */
package via.rider.statemachine.eventhandlers;

import via.rider.statemachine.events.legacy.HbAcceptedEvent;
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent;
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent;
import via.rider.statemachine.events.map.MapMoveFinishedEvent;
import via.rider.statemachine.events.proposal.ProposalAcceptedResponseEvent;
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent;
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent;
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

public interface LegacyEventHandler extends IEventHandler {

    State onHbAccepted(final State state, final HbAcceptedEvent event);

    State onProposalAcceptedResponse(final State state, final ProposalAcceptedResponseEvent event);

    /**
     * onChangePersonaRequestSent, onPersonaChangeResponse and onMapMoveFinished match
     * StateEventHandler signatures, and the two reset methods match BoardedEventHandler. A class
     * implementing several of these interfaces shares one body for each such method.
     */
    State onChangePersonaRequestSent(final State state, final ChangePersonaRequestSent event);

    State onPersonaChangeResponse(final State state, final PersonaChangeResponseEvent event);

    State onLegacyResetPickup(final State state, final LegacyResetPickupEvent event);

    State onLegacyResetDropoff(final State state, final LegacyResetDropoffEvent event);

    State onMapMoveFinished(final State state, final MapMoveFinishedEvent event);
}
