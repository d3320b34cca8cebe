/*
 * Connects the generic state machine to ProposalEventsHandler. handledEventTypes reports which
 * event classes this handler accepts, and routeEvent turns an incoming Event into a call on the
 * matching typed handler method. routeEvent first lets the handler run verifyRequiredState on the
 * state and event. It then compares the event's runtime class with each of 52 classes in turn and
 * casts on the first match. The cast cannot fail because the class was just compared for equality.
 * Both methods are static and hold no state. The list and the if chain share one order, which
 * should be kept when adding events.
 */
package via.rider.statemachine.eventhandlers;

import java.util.Arrays;
import java.util.List;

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
import via.statemachine.Event;
import via.statemachine.State;

/** Static dispatch for ProposalEventsHandler; handledEventTypes and routeEvent list the same event classes. */
public final class ProposalEventsRouter {

    /**
     * Builds a new fixed-size list on each call via Arrays.asList. Callers may read it or replace
     * elements, but add and remove throw UnsupportedOperationException. It holds one Class object
     * per handler method, in the same order as the checks in routeEvent. No class appears twice,
     * so its size is 52 and equals the number of branches below.
     */
    public static List handledEventTypes(final ProposalEventsHandler handler) {
        // Every class here must also have a branch in routeEvent. A class listed here without a
        // branch would make routeEvent call verifyRequiredState and then return null, without
        // reaching any handler method.
        return Arrays.asList(
            ProposalZoomTimerFinishedEvent.class,
            GetProposalResponseEvent.class,
            OnMultiModalProposalExpiredEvent.class,
            OnTermsAndConditionsProposalExpiredEvent.class,
            OnRequestingPaymentNonceProposalExpiredEvent.class,
            OnMultiLegAcceptProposalEvent.class,
            OnProposalExpenseCodeStateExpiredEvent.class,
            OnMultiLegCloseProposalEvent.class,
            ProposalResponseProcessedEvent.class,
            ClickProposalZoomButtonOriginDestinationEvent.class,
            OnProposalExpiredEvent.class,
            ClickProposalExpiredNegativeButtonEvent.class,
            TermsAndConditionsAcceptedEvent.class,
            ClickProposalAdapterPricingBreakdownEvent.class,
            ClickConfirmCancelProposalPositiveButtonEvent.class,
            OnConfirmCancelProposalStateExpiredEvent.class,
            ClickExpenseCodeDoneEvent.class,
            ClickMultiLegZoomButtonRouteEvent.class,
            TermsAndConditionsRejectedEvent.class,
            ClickMultiLegZoomButtonLocationEvent.class,
            OnPrescheduledProposalExpiredEvent.class,
            ClickProposalZoomButtonOriginPickupEvent.class,
            ClickConfirmCancelProposalNegativeButtonEvent.class,
            ClickProposalExpiredPositiveButtonEvent.class,
            ClickCancelProposalButtonEvent.class,
            ConfirmProposalEvent.class,
            ClickBusStationDialogButtonEvent.class,
            ClickActivityBackButtonEvent.class,
            ClickPrescheduledProposalExpiredNegativeButtonEvent.class,
            ChangePersonaRequestSent.class,
            PersonaChangeResponseEvent.class,
            AcceptProposalRiderMissingCPFErrorPositiveBtnEvent.class,
            FlowTrackerPreviousStepEvent.class,
            ChangePersonaErrorEvent.class,
            ClickPrescheduledProposalExpiredPositiveButtonEvent.class,
            ProposalRequestSentEvent.class,
            PaymentMethodClickedEvent.class,
            OnDemandExtraPassengersResponseEvent.class,
            ProfileSwitcherClickedEvent.class,
            ClickConfirmProposalButtonEvent.class,
            ProposalBackDialogConfirmationEvent.class,
            ClickProposalPricingBreakdownBackBtnEvent.class,
            ClickProposalAdapterItemEvent.class,
            OnMultiLegResetToDestinationEvent.class,
            ClickProposalTryAgainEvent.class,
            ClickOnRequestProposalsAgainEvent.class,
            OnMultiLegClosedEvent.class,
            OnMultiLegRequestProposalEvent.class,
            PaymentNonceResponseEvent.class,
            ProposalPricingBreakdownResponseEvent.class,
            ShowProposalPricingBreakdownEvent.class,
            DestinationIsReadyForProposalEvent.class
        );
    }

    /** Dispatches by the event's exact class; any other event yields null. */
    public static State routeEvent(final ProposalEventsHandler handler, final State state, final Event event) {
        // Runs before any class check and for every event, including ones no branch matches.
        // Whatever verifyRequiredState enforces therefore applies even when routeEvent ends up
        // returning null. If it throws, no handler method is called.
        handler.verifyRequiredState(state, event);
        // Read once and reused for all 52 comparisons. If verifyRequiredState returns normally for
        // a null event, getClass throws NullPointerException here.
        final Class<?> type = event.getClass();
        // Comparison is exact class equality, so a subclass of a listed event matches nothing and
        // falls through to null. At most one branch can match, so reordering the checks changes
        // only how many comparisons run, not which method is called. Each cast is to the class
        // just compared, so it cannot throw ClassCastException.
        if (ProposalZoomTimerFinishedEvent.class.equals(type)) return handler.onProposalZoomTimerFinished(state, (ProposalZoomTimerFinishedEvent) event);
        if (GetProposalResponseEvent.class.equals(type)) return handler.onGetProposalResponse(state, (GetProposalResponseEvent) event);
        if (OnMultiModalProposalExpiredEvent.class.equals(type)) return handler.onMultiModalProposalExpired(state, (OnMultiModalProposalExpiredEvent) event);
        if (OnTermsAndConditionsProposalExpiredEvent.class.equals(type)) return handler.onTermsAndConditionsProposalExpired(state, (OnTermsAndConditionsProposalExpiredEvent) event);
        if (OnRequestingPaymentNonceProposalExpiredEvent.class.equals(type)) return handler.onRequestingPaymentNonceProposalExpired(state, (OnRequestingPaymentNonceProposalExpiredEvent) event);
        if (OnMultiLegAcceptProposalEvent.class.equals(type)) return handler.onMultiLegAcceptProposal(state, (OnMultiLegAcceptProposalEvent) event);
        if (OnProposalExpenseCodeStateExpiredEvent.class.equals(type)) return handler.onProposalExpenseCodeStateExpired(state, (OnProposalExpenseCodeStateExpiredEvent) event);
        if (OnMultiLegCloseProposalEvent.class.equals(type)) return handler.onMultiLegCloseProposal(state, (OnMultiLegCloseProposalEvent) event);
        if (ProposalResponseProcessedEvent.class.equals(type)) return handler.onProposalResponseProcessed(state, (ProposalResponseProcessedEvent) event);
        if (ClickProposalZoomButtonOriginDestinationEvent.class.equals(type)) return handler.onZoomOriginDestinationClick(state, (ClickProposalZoomButtonOriginDestinationEvent) event);
        // Matches only OnProposalExpiredEvent itself. The OnMultiModal, TermsAndConditions,
        // RequestingPaymentNonce, ProposalExpenseCodeState, ConfirmCancelProposalState and
        // Prescheduled expiry events each have their own branch and never reach onProposalExpired.
        if (OnProposalExpiredEvent.class.equals(type)) return handler.onProposalExpired(state, (OnProposalExpiredEvent) event);
        if (ClickProposalExpiredNegativeButtonEvent.class.equals(type)) return handler.onProposalExpiredNegativeClick(state, (ClickProposalExpiredNegativeButtonEvent) event);
        if (TermsAndConditionsAcceptedEvent.class.equals(type)) return handler.onTermsAndConditionsAccepted(state, (TermsAndConditionsAcceptedEvent) event);
        if (ClickProposalAdapterPricingBreakdownEvent.class.equals(type)) return handler.onProposalAdapterPricingBreakdownClick(state, (ClickProposalAdapterPricingBreakdownEvent) event);
        if (ClickConfirmCancelProposalPositiveButtonEvent.class.equals(type)) return handler.onConfirmCancelProposalPositiveClick(state, (ClickConfirmCancelProposalPositiveButtonEvent) event);
        if (OnConfirmCancelProposalStateExpiredEvent.class.equals(type)) return handler.onConfirmCancelProposalStateExpired(state, (OnConfirmCancelProposalStateExpiredEvent) event);
        if (ClickExpenseCodeDoneEvent.class.equals(type)) return handler.onExpenseCodeDoneClick(state, (ClickExpenseCodeDoneEvent) event);
        if (ClickMultiLegZoomButtonRouteEvent.class.equals(type)) return handler.onMultiLegZoomRouteClick(state, (ClickMultiLegZoomButtonRouteEvent) event);
        if (TermsAndConditionsRejectedEvent.class.equals(type)) return handler.onTermsAndConditionsRejected(state, (TermsAndConditionsRejectedEvent) event);
        if (ClickMultiLegZoomButtonLocationEvent.class.equals(type)) return handler.onMultiLegZoomLocationClick(state, (ClickMultiLegZoomButtonLocationEvent) event);
        if (OnPrescheduledProposalExpiredEvent.class.equals(type)) return handler.onPrescheduledProposalExpired(state, (OnPrescheduledProposalExpiredEvent) event);
        if (ClickProposalZoomButtonOriginPickupEvent.class.equals(type)) return handler.onZoomOriginPickupClick(state, (ClickProposalZoomButtonOriginPickupEvent) event);
        if (ClickConfirmCancelProposalNegativeButtonEvent.class.equals(type)) return handler.onConfirmCancelProposalNegativeClick(state, (ClickConfirmCancelProposalNegativeButtonEvent) event);
        if (ClickProposalExpiredPositiveButtonEvent.class.equals(type)) return handler.onProposalExpiredPositiveClick(state, (ClickProposalExpiredPositiveButtonEvent) event);
        if (ClickCancelProposalButtonEvent.class.equals(type)) return handler.onCancelProposalClick(state, (ClickCancelProposalButtonEvent) event);
        // ConfirmProposalEvent is checked here and ClickConfirmProposalButtonEvent much later.
        // They are different classes, so each reaches only its own handler method,
        // onConfirmProposal or onConfirmProposalButtonClick.
        if (ConfirmProposalEvent.class.equals(type)) return handler.onConfirmProposal(state, (ConfirmProposalEvent) event);
        if (ClickBusStationDialogButtonEvent.class.equals(type)) return handler.onBusStationDialogButtonClick(state, (ClickBusStationDialogButtonEvent) event);
        // ClickActivityBackButtonEvent is imported from the activity package, not proposal. Even
        // so, it is dispatched through this router like the proposal events whenever its exact
        // class matches.
        if (ClickActivityBackButtonEvent.class.equals(type)) return handler.onActivityBackClick(state, (ClickActivityBackButtonEvent) event);
        // The preschedule subpackage events sit interleaved with on-demand ones: the prescheduled
        // expiry event, its negative and positive clicks and FlowTrackerPreviousStepEvent. Their
        // positions follow handledEventTypes, not package grouping, so keep both in step when
        // moving one.
        if (ClickPrescheduledProposalExpiredNegativeButtonEvent.class.equals(type)) return handler.onPrescheduledProposalExpiredNegativeClick(state, (ClickPrescheduledProposalExpiredNegativeButtonEvent) event);
        if (ChangePersonaRequestSent.class.equals(type)) return handler.onChangePersonaRequestSent(state, (ChangePersonaRequestSent) event);
        if (PersonaChangeResponseEvent.class.equals(type)) return handler.onPersonaChangeResponse(state, (PersonaChangeResponseEvent) event);
        // The handler method name onMissingCpfErrorPositiveClick differs from the event class
        // name. When tracing this route, search for
        // AcceptProposalRiderMissingCPFErrorPositiveBtnEvent, imported from the error.actions
        // subpackage.
        if (AcceptProposalRiderMissingCPFErrorPositiveBtnEvent.class.equals(type)) return handler.onMissingCpfErrorPositiveClick(state, (AcceptProposalRiderMissingCPFErrorPositiveBtnEvent) event);
        if (FlowTrackerPreviousStepEvent.class.equals(type)) return handler.onFlowTrackerPreviousStep(state, (FlowTrackerPreviousStepEvent) event);
        if (ChangePersonaErrorEvent.class.equals(type)) return handler.onChangePersonaError(state, (ChangePersonaErrorEvent) event);
        if (ClickPrescheduledProposalExpiredPositiveButtonEvent.class.equals(type)) return handler.onPrescheduledProposalExpiredPositiveClick(state, (ClickPrescheduledProposalExpiredPositiveButtonEvent) event);
        if (ProposalRequestSentEvent.class.equals(type)) return handler.onProposalRequestSent(state, (ProposalRequestSentEvent) event);
        if (PaymentMethodClickedEvent.class.equals(type)) return handler.onPaymentMethodClicked(state, (PaymentMethodClickedEvent) event);
        // OnDemandExtraPassengersResponseEvent dispatches to onExtraPassengersResponse. The method
        // name drops the OnDemand prefix of its event class.
        if (OnDemandExtraPassengersResponseEvent.class.equals(type)) return handler.onExtraPassengersResponse(state, (OnDemandExtraPassengersResponseEvent) event);
        if (ProfileSwitcherClickedEvent.class.equals(type)) return handler.onProfileSwitcherClicked(state, (ProfileSwitcherClickedEvent) event);
        if (ClickConfirmProposalButtonEvent.class.equals(type)) return handler.onConfirmProposalButtonClick(state, (ClickConfirmProposalButtonEvent) event);
        if (ProposalBackDialogConfirmationEvent.class.equals(type)) return handler.onProposalBackDialogConfirmation(state, (ProposalBackDialogConfirmationEvent) event);
        if (ClickProposalPricingBreakdownBackBtnEvent.class.equals(type)) return handler.onPricingBreakdownBackClick(state, (ClickProposalPricingBreakdownBackBtnEvent) event);
        if (ClickProposalAdapterItemEvent.class.equals(type)) return handler.onProposalAdapterItemClick(state, (ClickProposalAdapterItemEvent) event);
        if (OnMultiLegResetToDestinationEvent.class.equals(type)) return handler.onMultiLegResetToDestination(state, (OnMultiLegResetToDestinationEvent) event);
        if (ClickProposalTryAgainEvent.class.equals(type)) return handler.onTryAgainClick(state, (ClickProposalTryAgainEvent) event);
        if (ClickOnRequestProposalsAgainEvent.class.equals(type)) return handler.onRequestProposalsAgain(state, (ClickOnRequestProposalsAgainEvent) event);
        if (OnMultiLegClosedEvent.class.equals(type)) return handler.onMultiLegClosed(state, (OnMultiLegClosedEvent) event);
        if (OnMultiLegRequestProposalEvent.class.equals(type)) return handler.onMultiLegRequestProposal(state, (OnMultiLegRequestProposalEvent) event);
        // The payment nonce response, pricing breakdown response and show-pricing-breakdown events
        // are matched after 48, 49 and 50 failed comparisons respectively.
        if (PaymentNonceResponseEvent.class.equals(type)) return handler.onPaymentNonceResponse(state, (PaymentNonceResponseEvent) event);
        if (ProposalPricingBreakdownResponseEvent.class.equals(type)) return handler.onPricingBreakdownResponse(state, (ProposalPricingBreakdownResponseEvent) event);
        if (ShowProposalPricingBreakdownEvent.class.equals(type)) return handler.onShowPricingBreakdown(state, (ShowProposalPricingBreakdownEvent) event);
        // Last check. An event of this class passes 51 failed comparisons first, because dispatch
        // cost grows linearly with a class's position. For example, a
        // ProposalZoomTimerFinishedEvent is matched after 1 comparison and a ConfirmProposalEvent
        // after 26.
        if (DestinationIsReadyForProposalEvent.class.equals(type)) return handler.onDestinationReadyForProposal(state, (DestinationIsReadyForProposalEvent) event);
        // Reached when no class matched, which covers subclasses of listed events and any event
        // type not in handledEventTypes. The handler is never called then, although
        // verifyRequiredState has already run. The caller gets null here rather than the input
        // state.
        return null;
    }
}
