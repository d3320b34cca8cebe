/*
 * Routes the legacy, proposal, toolbar and map events listed in handledEventTypes to a
 * LegacyEventHandler. routeEvent calls verifyRequiredState first. It then compares the event's
 * class with each listed class in turn, invokes the single matching callback and returns its
 * State.
 */
package via.rider.statemachine.eventhandlers;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.events.legacy.HbAcceptedEvent;
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent;
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent;
import via.rider.statemachine.events.map.MapMoveFinishedEvent;
import via.rider.statemachine.events.proposal.ProposalAcceptedResponseEvent;
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent;
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Needed because handledEventTypes returns a raw List.
 */
@SuppressWarnings("rawtypes")
public final class LegacyEventRouter {

    /**
     * Fixed-size list from Arrays.asList holding the same seven classes that routeEvent tests.
     * Adding an event type means extending both this list and the conditional chain below.
     */
    public static List handledEventTypes(final LegacyEventHandler handler) {
        return Arrays.asList(
            HbAcceptedEvent.class,
            ProposalAcceptedResponseEvent.class,
            LegacyResetDropoffEvent.class,
            LegacyResetPickupEvent.class,
            PersonaChangeResponseEvent.class,
            ChangePersonaRequestSent.class,
            MapMoveFinishedEvent.class
        );
    }

    // Dispatches by the event's exact class; any other event yields null.
    public static State routeEvent(
        final LegacyEventHandler handler, 
        final State state, 
        final Event event
    ) {
        // Runs before any comparison, so it also applies to events that end up unrouted.
        handler.verifyRequiredState(state, event);
        // Each class matches at most one branch, so the order only affects how many comparisons
        // run. A MapMoveFinishedEvent fails six tests before reaching onMapMoveFinished, while a
        // subclass of any listed class matches none and gets null.
        return HbAcceptedEvent.class.equals(event.getClass())
            ? handler.onHbAccepted(state, (HbAcceptedEvent) event)
            : ProposalAcceptedResponseEvent.class.equals(event.getClass())
            ? handler.onProposalAcceptedResponse(state, (ProposalAcceptedResponseEvent) event)
            : LegacyResetDropoffEvent.class.equals(event.getClass())
            ? handler.onLegacyResetDropoff(state, (LegacyResetDropoffEvent) event)
            : LegacyResetPickupEvent.class.equals(event.getClass())
            ? handler.onLegacyResetPickup(state, (LegacyResetPickupEvent) event)
            : PersonaChangeResponseEvent.class.equals(event.getClass())
            ? handler.onPersonaChangeResponse(state, (PersonaChangeResponseEvent) event)
            : ChangePersonaRequestSent.class.equals(event.getClass())
            ? handler.onChangePersonaRequestSent(state, (ChangePersonaRequestSent) event)
            : MapMoveFinishedEvent.class.equals(event.getClass())
            ? handler.onMapMoveFinished(state, (MapMoveFinishedEvent) event)
            : null;
    }
}
