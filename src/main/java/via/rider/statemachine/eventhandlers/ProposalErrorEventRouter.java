/*
 * Routes the error events of the preschedule and city-lookup flows to a ProposalErrorEventHandler.
 * handledEventTypes reports the ten event classes this router accepts. routeEvent first passes the
 * state and event to the handler's verifyRequiredState, then calls the one handler method whose
 * parameter type equals the event's runtime class and returns that method's State. Both methods
 * keep their classes in the same order, so an event class added to one must also be added to the
 * other, together with a matching method on the handler.
 */
package via.rider.statemachine.eventhandlers;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.events.GetCityErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsMethodsResponseErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsResponseErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.error.AcceptPrescheduleProposalResponseErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.error.ClickAcceptPrescheduleProposalErrorOkEvent;
import via.rider.statemachine.events.proposal.preschedule.error.ClickAcceptPrescheduleValidateErrorOkEvent;
import via.rider.statemachine.events.proposal.preschedule.error.ClickPrescheduleTimelotsErrorOkEvent;
import via.rider.statemachine.events.proposal.preschedule.error.PlusOneTypesErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.error.PreschedulePaymentNonceErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.error.PrescheduleValidateErrorEvent;
import via.statemachine.Event;
import via.statemachine.State;

/** Static dispatch for ProposalErrorEventHandler; handledEventTypes and routeEvent list the same event classes. */
public final class ProposalErrorEventRouter {

    /**
     * Builds a new fixed-size list through Arrays.asList on each call, so callers cannot add or
     * remove entries; its ten entries are exactly the classes tested in routeEvent.
     */
    public static List handledEventTypes(final ProposalErrorEventHandler handler) {
        return Arrays.asList(
            GetCityErrorEvent.class,
            AcceptPrescheduleProposalResponseErrorEvent.class,
            ClickPrescheduleTimelotsErrorOkEvent.class,
            PlusOneTypesErrorEvent.class,
            PrescheduleValidateErrorEvent.class,
            ClickAcceptPrescheduleProposalErrorOkEvent.class,
            PrescheduleTimeslotsMethodsResponseErrorEvent.class,
            ClickAcceptPrescheduleValidateErrorOkEvent.class,
            PrescheduleTimeslotsResponseErrorEvent.class,
            PreschedulePaymentNonceErrorEvent.class
        );
    }

    /** Dispatches by the event's exact class; any other event yields null. */
    public static State routeEvent(final ProposalErrorEventHandler handler, final State state, final Event event) {
        // Runs before any type test, so every event passes through it, including events that no
        // branch below will match.
        handler.verifyRequiredState(state, event);
        // getClass gives the exact runtime class, so an instance of a subclass of a listed event
        // matches none of the equals tests below.
        final Class<?> type = event.getClass();
        // Each test compares classes for equality, so at most one branch can match and the cast
        // after it cannot throw ClassCastException; reordering the tests changes only how many
        // comparisons run, not which method is called.
        if (GetCityErrorEvent.class.equals(type)) return handler.onGetCityError(state, (GetCityErrorEvent) event);
        if (AcceptPrescheduleProposalResponseErrorEvent.class.equals(type)) return handler.onAcceptPrescheduleProposalResponseError(state, (AcceptPrescheduleProposalResponseErrorEvent) event);
        if (ClickPrescheduleTimelotsErrorOkEvent.class.equals(type)) return handler.onClickPrescheduleTimelotsErrorOk(state, (ClickPrescheduleTimelotsErrorOkEvent) event);
        if (PlusOneTypesErrorEvent.class.equals(type)) return handler.onPlusOneTypesError(state, (PlusOneTypesErrorEvent) event);
        if (PrescheduleValidateErrorEvent.class.equals(type)) return handler.onPrescheduleValidateError(state, (PrescheduleValidateErrorEvent) event);
        if (ClickAcceptPrescheduleProposalErrorOkEvent.class.equals(type)) return handler.onClickAcceptPrescheduleProposalErrorOk(state, (ClickAcceptPrescheduleProposalErrorOkEvent) event);
        if (PrescheduleTimeslotsMethodsResponseErrorEvent.class.equals(type)) return handler.onPrescheduleTimeslotsMethodsResponseError(state, (PrescheduleTimeslotsMethodsResponseErrorEvent) event);
        if (ClickAcceptPrescheduleValidateErrorOkEvent.class.equals(type)) return handler.onClickAcceptPrescheduleValidateErrorOk(state, (ClickAcceptPrescheduleValidateErrorOkEvent) event);
        if (PrescheduleTimeslotsResponseErrorEvent.class.equals(type)) return handler.onPrescheduleTimeslotsResponseError(state, (PrescheduleTimeslotsResponseErrorEvent) event);
        // PreschedulePaymentNonceErrorEvent is a different class from the PaymentNonceErrorEvent
        // handled by ProposalEventRouter, so each router receives only its own event.
        if (PreschedulePaymentNonceErrorEvent.class.equals(type)) return handler.onPreschedulePaymentNonceError(state, (PreschedulePaymentNonceErrorEvent) event);
        // Reached for any class outside the ten above, after ten failed comparisons; the caller
        // gets null rather than an exception or the unchanged state.
        return null;
    }
}
