/*
 * Declares the 52 transitions of the proposal flow that ProposalEventsRouter.routeEvent dispatches
 * to, one method per concrete event class. Each method receives the current State and the
 * already-cast event and returns the State that the router hands back to its caller unchanged. The
 * declaration order matches both the class list in handledEventTypes and the order of checks in
 * routeEvent. Adding an event therefore means adding a method here, an entry in that list and a
 * matching branch in routeEvent. Besides proposal events, the set includes an activity back click,
 * an idle-package destination event and toolbar persona and payment events.
 */
package via.rider.statemachine.eventhandlers;

import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent;
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent;
import via.rider.statemachine.events.proposal.ClickBusStationDialogButtonEvent;
import via.rider.statemachine.events.proposal.ClickCancelProposalButtonEvent;
import via.rider.statemachine.events.proposal.ClickConfirmCancelProposalNegativeButtonEvent;
import via.rider.statemachine.events.proposal.ClickConfirmCancelProposalPositiveButtonEvent;
import via.rider.statemachine.events.proposal.ClickConfirmProposalButtonEvent;
import via.rider.statemachine.events.proposal.ClickExpenseCodeDoneEvent;
import via.rider.statemachine.events.proposal.ClickMultiLegZoomButtonLocationEvent;
import via.rider.statemachine.events.proposal.ClickMultiLegZoomButtonRouteEvent;
import via.rider.statemachine.events.proposal.ClickOnRequestProposalsAgainEvent;
import via.rider.statemachine.events.proposal.ClickProposalAdapterItemEvent;
import via.rider.statemachine.events.proposal.ClickProposalAdapterPricingBreakdownEvent;
import via.rider.statemachine.events.proposal.ClickProposalExpiredNegativeButtonEvent;
import via.rider.statemachine.events.proposal.ClickProposalExpiredPositiveButtonEvent;
import via.rider.statemachine.events.proposal.ClickProposalPricingBreakdownBackBtnEvent;
import via.rider.statemachine.events.proposal.ClickProposalTryAgainEvent;
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginDestinationEvent;
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginPickupEvent;
import via.rider.statemachine.events.proposal.ConfirmProposalEvent;
import via.rider.statemachine.events.proposal.GetProposalResponseEvent;
import via.rider.statemachine.events.proposal.OnConfirmCancelProposalStateExpiredEvent;
import via.rider.statemachine.events.proposal.OnMultiLegAcceptProposalEvent;
import via.rider.statemachine.events.proposal.OnMultiLegCloseProposalEvent;
import via.rider.statemachine.events.proposal.OnMultiLegClosedEvent;
import via.rider.statemachine.events.proposal.OnMultiLegRequestProposalEvent;
import via.rider.statemachine.events.proposal.OnMultiLegResetToDestinationEvent;
import via.rider.statemachine.events.proposal.OnMultiModalProposalExpiredEvent;
import via.rider.statemachine.events.proposal.OnProposalExpenseCodeStateExpiredEvent;
import via.rider.statemachine.events.proposal.OnProposalExpiredEvent;
import via.rider.statemachine.events.proposal.OnRequestingPaymentNonceProposalExpiredEvent;
import via.rider.statemachine.events.proposal.OnTermsAndConditionsProposalExpiredEvent;
import via.rider.statemachine.events.proposal.PaymentNonceResponseEvent;
import via.rider.statemachine.events.proposal.ProposalBackDialogConfirmationEvent;
import via.rider.statemachine.events.proposal.ProposalPricingBreakdownResponseEvent;
import via.rider.statemachine.events.proposal.ProposalRequestSentEvent;
import via.rider.statemachine.events.proposal.ProposalResponseProcessedEvent;
import via.rider.statemachine.events.proposal.ProposalZoomTimerFinishedEvent;
import via.rider.statemachine.events.proposal.ShowProposalPricingBreakdownEvent;
import via.rider.statemachine.events.proposal.TermsAndConditionsAcceptedEvent;
import via.rider.statemachine.events.proposal.TermsAndConditionsRejectedEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRiderMissingCPFErrorPositiveBtnEvent;
import via.rider.statemachine.events.proposal.ondemand.OnDemandExtraPassengersResponseEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduledProposalExpiredNegativeButtonEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduledProposalExpiredPositiveButtonEvent;
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent;
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduledProposalExpiredEvent;
import via.rider.statemachine.events.toolbar.ChangePersonaErrorEvent;
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent;
import via.rider.statemachine.events.toolbar.PaymentMethodClickedEvent;
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent;
import via.rider.statemachine.events.toolbar.ProfileSwitcherClickedEvent;
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

/** Handler contract for the on-demand and preschedule proposal flow: each method maps the current state and event to the next state. */
public interface ProposalEventsHandler extends IEventHandler {

    /**
     * First in routeEvent's chain, so a ProposalZoomTimerFinishedEvent is matched after one class
     * comparison. The router calls verifyRequiredState, inherited from IEventHandler, before this
     * and every other method here.
     */
    State onProposalZoomTimerFinished(final State state, final ProposalZoomTimerFinishedEvent event);

    /**
     * Receives only events whose runtime class is exactly GetProposalResponseEvent. The router
     * compares classes with equals, not instanceof, so a subclass instance never reaches this
     * method or any other one here.
     */
    State onGetProposalResponse(final State state, final GetProposalResponseEvent event);

    /**
     * The first of several expiry callbacks, each tied to its own event class: multi-modal, terms
     * and conditions, payment nonce request, expense code state, confirm-cancel state,
     * prescheduled and plain. Matching is exact, so none of these events falls back to
     * onProposalExpired, whatever their class hierarchy.
     */
    State onMultiModalProposalExpired(final State state, final OnMultiModalProposalExpiredEvent event);

    State onTermsAndConditionsProposalExpired(final State state, final OnTermsAndConditionsProposalExpiredEvent event);

    State onRequestingPaymentNonceProposalExpired(final State state, final OnRequestingPaymentNonceProposalExpiredEvent event);

    State onMultiLegAcceptProposal(final State state, final OnMultiLegAcceptProposalEvent event);

    State onProposalExpenseCodeStateExpired(final State state, final OnProposalExpenseCodeStateExpiredEvent event);

    State onMultiLegCloseProposal(final State state, final OnMultiLegCloseProposalEvent event);

    State onProposalResponseProcessed(final State state, final ProposalResponseProcessedEvent event);

    State onZoomOriginDestinationClick(final State state, final ClickProposalZoomButtonOriginDestinationEvent event);

    /**
     * Called only for events of class exactly OnProposalExpiredEvent. The other expiry events
     * declared in this interface go to their own methods.
     */
    State onProposalExpired(final State state, final OnProposalExpiredEvent event);

    State onProposalExpiredNegativeClick(final State state, final ClickProposalExpiredNegativeButtonEvent event);

    State onTermsAndConditionsAccepted(final State state, final TermsAndConditionsAcceptedEvent event);

    State onProposalAdapterPricingBreakdownClick(final State state, final ClickProposalAdapterPricingBreakdownEvent event);

    State onConfirmCancelProposalPositiveClick(final State state, final ClickConfirmCancelProposalPositiveButtonEvent event);

    State onConfirmCancelProposalStateExpired(final State state, final OnConfirmCancelProposalStateExpiredEvent event);

    State onExpenseCodeDoneClick(final State state, final ClickExpenseCodeDoneEvent event);

    State onMultiLegZoomRouteClick(final State state, final ClickMultiLegZoomButtonRouteEvent event);

    State onTermsAndConditionsRejected(final State state, final TermsAndConditionsRejectedEvent event);

    State onMultiLegZoomLocationClick(final State state, final ClickMultiLegZoomButtonLocationEvent event);

    State onPrescheduledProposalExpired(final State state, final OnPrescheduledProposalExpiredEvent event);

    State onZoomOriginPickupClick(final State state, final ClickProposalZoomButtonOriginPickupEvent event);

    State onConfirmCancelProposalNegativeClick(final State state, final ClickConfirmCancelProposalNegativeButtonEvent event);

    State onProposalExpiredPositiveClick(final State state, final ClickProposalExpiredPositiveButtonEvent event);

    State onCancelProposalClick(final State state, final ClickCancelProposalButtonEvent event);

    /**
     * ConfirmProposalEvent and ClickConfirmProposalButtonEvent are separate classes with separate
     * router branches. This method is never called for the button-click event, and
     * onConfirmProposalButtonClick is never called for this one.
     */
    State onConfirmProposal(final State state, final ConfirmProposalEvent event);

    State onBusStationDialogButtonClick(final State state, final ClickBusStationDialogButtonEvent event);

    /**
     * Its event class is imported from the activity package rather than proposal, yet it is routed
     * through this interface like the rest. The back-button transition for this flow therefore
     * lives in the implementation of this method.
     */
    State onActivityBackClick(final State state, final ClickActivityBackButtonEvent event);

    State onPrescheduledProposalExpiredNegativeClick(final State state, final ClickPrescheduledProposalExpiredNegativeButtonEvent event);

    /**
     * ChangePersonaRequestSent has no Event suffix but is matched by exact class like every other
     * event. It and the other toolbar events handled here are imported from the toolbar package:
     * persona response and error, payment method click and profile switcher click.
     */
    State onChangePersonaRequestSent(final State state, final ChangePersonaRequestSent event);

    State onPersonaChangeResponse(final State state, final PersonaChangeResponseEvent event);

    State onMissingCpfErrorPositiveClick(final State state, final AcceptProposalRiderMissingCPFErrorPositiveBtnEvent event);

    /**
     * FlowTrackerPreviousStepEvent, like the prescheduled expiry events and their clicks, comes
     * from the preschedule subpackage. These methods sit interleaved with on-demand ones,
     * following router order rather than package.
     */
    State onFlowTrackerPreviousStep(final State state, final FlowTrackerPreviousStepEvent event);

    State onChangePersonaError(final State state, final ChangePersonaErrorEvent event);

    State onPrescheduledProposalExpiredPositiveClick(final State state, final ClickPrescheduledProposalExpiredPositiveButtonEvent event);

    State onProposalRequestSent(final State state, final ProposalRequestSentEvent event);

    State onPaymentMethodClicked(final State state, final PaymentMethodClickedEvent event);

    /**
     * Takes an event from the ondemand subpackage, the only one from that package in this
     * interface.
     */
    State onExtraPassengersResponse(final State state, final OnDemandExtraPassengersResponseEvent event);

    State onProfileSwitcherClicked(final State state, final ProfileSwitcherClickedEvent event);

    State onConfirmProposalButtonClick(final State state, final ClickConfirmProposalButtonEvent event);

    State onProposalBackDialogConfirmation(final State state, final ProposalBackDialogConfirmationEvent event);

    State onPricingBreakdownBackClick(final State state, final ClickProposalPricingBreakdownBackBtnEvent event);

    State onProposalAdapterItemClick(final State state, final ClickProposalAdapterItemEvent event);

    State onMultiLegResetToDestination(final State state, final OnMultiLegResetToDestinationEvent event);

    State onTryAgainClick(final State state, final ClickProposalTryAgainEvent event);

    State onRequestProposalsAgain(final State state, final ClickOnRequestProposalsAgainEvent event);

    State onMultiLegClosed(final State state, final OnMultiLegClosedEvent event);

    State onMultiLegRequestProposal(final State state, final OnMultiLegRequestProposalEvent event);


    /**
     * One of the last four entries. Its position here mirrors its place in handledEventTypes and
     * in routeEvent, where it is matched after 48 failed comparisons.
     */
    State onPaymentNonceResponse(final State state, final PaymentNonceResponseEvent event);

    State onPricingBreakdownResponse(final State state, final ProposalPricingBreakdownResponseEvent event);

    State onShowPricingBreakdown(final State state, final ShowProposalPricingBreakdownEvent event);

    /**
     * Last in routeEvent's chain, so a DestinationIsReadyForProposalEvent is compared against all
     * 52 classes before dispatch. Its event class is imported from the idle package, not proposal.
     */
    State onDestinationReadyForProposal(final State state, final DestinationIsReadyForProposalEvent event);
}
