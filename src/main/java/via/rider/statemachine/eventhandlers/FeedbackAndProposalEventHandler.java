/*
 * Lists the callbacks for events from the feedback, proposal and idle event packages, plus
 * AuthErrorEvent. Each of the ten methods takes the current State and one typed event and returns
 * a State, the same shape the routers in this package use for their handlers.
 */
package via.rider.statemachine.eventhandlers;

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
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

public interface FeedbackAndProposalEventHandler extends IEventHandler {

    State onRateRideCancelled(final State state, final OnRateRideCancelledEvent event);

    /**
     * Its event type lives in the idle package, as does the one taken by
     * onHelpSupportVisibilityChange.
     */
    State onProposalDeeplinkResetOriginErrorOkBtn(final State state, final ProposalDeeplinkResetOriginErrorOkBtnEvent event);

    State onProposalDeeplinkError(final State state, final ProposalDeeplinkErrorEvent event);

    State onRateRideSubmitted(final State state, final OnRateRideSubmittedEvent event);

    State onProposalDeeplinkIsReady(final State state, final ProposalDeeplinkIsReadyEvent event);

    State onRateRideDismissed(final State state, final OnRateRideDismissedEvent event);

    State onHelpSupportVisibilityChange(final State state, final HelpSupportVisibilityChangeEvent event);

    /**
     * The only method here whose event comes from the top-level events package rather than a
     * subpackage.
     */
    State onAuthError(final State state, final AuthErrorEvent event);

    /**
     * Like the onRateRide methods and onShowRateYourRideDialog, this takes an event from the
     * feedback package.
     */
    State onRequestRateYourRideDetails(final State state, final RequestRateYourRideDetailsEvent event);

    State onShowRateYourRideDialog(final State state, final ShowRateYourRideDialogEvent event);
}
