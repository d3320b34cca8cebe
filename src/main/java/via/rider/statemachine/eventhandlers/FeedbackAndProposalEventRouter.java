/*
 * Routes ten events to the typed methods of a FeedbackAndProposalEventHandler: ride rating,
 * proposal deeplink, help-support visibility and auth error. handledEventTypes names the classes
 * served. routeEvent first has the handler verify the state, then compares the event's runtime
 * class with each listed class and calls the matching method with the event cast to that class.
 * Both methods are static, and the class holds no state.
 */
package via.rider.statemachine.eventhandlers;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.feedback.OnRateRideCancelledEvent;
import via.rider.statemachine.events.feedback.OnRateRideDismissedEvent;
import via.rider.statemachine.events.feedback.OnRateRideSubmittedEvent;
import via.rider.statemachine.events.feedback.RequestRateYourRideDetailsEvent;
import via.rider.statemachine.events.feedback.ShowRateYourRideDialogEvent;
import via.rider.statemachine.events.idle.HelpSupportVisibilityChangeEvent;
import via.rider.statemachine.events.idle.ProposalDeeplinkResetOriginErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.ProposalDeeplinkErrorEvent;
import via.rider.statemachine.events.proposal.ProposalDeeplinkIsReadyEvent;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Static dispatch for FeedbackAndProposalEventHandler; handledEventTypes and routeEvent list the
 * same event classes.
 */
public final class FeedbackAndProposalEventRouter {

    /**
     * This returns a fixed-size raw List of Class objects. A class added here also needs its own
     * branch in routeEvent, or routeEvent returns null for it.
     */
    public static List handledEventTypes(final FeedbackAndProposalEventHandler handler) {
        return Arrays.asList(
            OnRateRideCancelledEvent.class,
            ProposalDeeplinkResetOriginErrorOkBtnEvent.class,
            ProposalDeeplinkErrorEvent.class,
            OnRateRideSubmittedEvent.class,
            ProposalDeeplinkIsReadyEvent.class,
            OnRateRideDismissedEvent.class,
            HelpSupportVisibilityChangeEvent.class,
            AuthErrorEvent.class,
            RequestRateYourRideDetailsEvent.class,
            ShowRateYourRideDialogEvent.class
        );
    }

    /** Dispatches by the event's exact class; any other event yields null. */
    public static State routeEvent(final FeedbackAndProposalEventHandler handler, final State state, final Event event) {
        // This runs before the type checks, so it is called even for an event that later falls
        // through to null.
        handler.verifyRequiredState(state, event);
        // Matching uses equals, not instanceof, so a subclass of a listed event matches none of
        // the branches.
        final Class<?> type = event.getClass();
        // Each cast cannot fail, since its branch matched the exact class. At most one branch can
        // match, so the order of the branches does not affect the result.
        if (OnRateRideCancelledEvent.class.equals(type)) return handler.onRateRideCancelled(state, (OnRateRideCancelledEvent) event);
        if (ProposalDeeplinkResetOriginErrorOkBtnEvent.class.equals(type)) return handler.onProposalDeeplinkResetOriginErrorOkBtn(state, (ProposalDeeplinkResetOriginErrorOkBtnEvent) event);
        if (ProposalDeeplinkErrorEvent.class.equals(type)) return handler.onProposalDeeplinkError(state, (ProposalDeeplinkErrorEvent) event);
        if (OnRateRideSubmittedEvent.class.equals(type)) return handler.onRateRideSubmitted(state, (OnRateRideSubmittedEvent) event);
        if (ProposalDeeplinkIsReadyEvent.class.equals(type)) return handler.onProposalDeeplinkIsReady(state, (ProposalDeeplinkIsReadyEvent) event);
        if (OnRateRideDismissedEvent.class.equals(type)) return handler.onRateRideDismissed(state, (OnRateRideDismissedEvent) event);
        if (HelpSupportVisibilityChangeEvent.class.equals(type)) return handler.onHelpSupportVisibilityChange(state, (HelpSupportVisibilityChangeEvent) event);
        if (AuthErrorEvent.class.equals(type)) return handler.onAuthError(state, (AuthErrorEvent) event);
        if (RequestRateYourRideDetailsEvent.class.equals(type)) return handler.onRequestRateYourRideDetails(state, (RequestRateYourRideDetailsEvent) event);
        if (ShowRateYourRideDialogEvent.class.equals(type)) return handler.onShowRateYourRideDialog(state, (ShowRateYourRideDialogEvent) event);
        return null;
    }
}
