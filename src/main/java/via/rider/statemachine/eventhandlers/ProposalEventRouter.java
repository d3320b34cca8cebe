/*
 * Routes the proposal-flow events to a ProposalEventHandler. handledEventTypes lists the 56 event
 * classes this router accepts. routeEvent passes the state and event to the handler's
 * verifyRequiredState, then walks a chain of exact-class tests and returns the State from the
 * single matching handler method. The list, the test chain and the interface all follow one order,
 * and adding an event means touching all three; an event class missing from the chain returns null
 * even if it appears in the list.
 */
package via.rider.statemachine.eventhandlers;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.events.ClickApiErrorDialogButtonEvent;
import via.rider.statemachine.events.GoToStoreEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalAcceptanceRefusedErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalAuthErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalCantProposalSmallVanWithCBErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalCreditCardInvalidErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalDoubleBookingErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalPaymentMethodNotSupportedErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalRefusedErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalRiderMissingCPFErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalUnsupportedAppVersionEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalVoucherCodeErrorEvent;
import via.rider.statemachine.events.proposal.error.AcceptProposalVoucherErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalAccountInactiveErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalAuthErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalEmailVerificationErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalPricingBreakdownInactiveErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalPricingBreakdownResponseErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalResetDestinationErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalResetOriginErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalRideRefusedErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalSkipBillingAnnouncementErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalSubscriptionRequiredErrorEvent;
import via.rider.statemachine.events.proposal.error.GetProposalUnsupportedAppVersionEvent;
import via.rider.statemachine.events.proposal.error.PaymentNonceErrorEvent;
import via.rider.statemachine.events.proposal.error.ProposalPricingBreakdownErrorEvent;
import via.rider.statemachine.events.proposal.error.ProposalResetToFirstIdleStateErrorEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalAuthErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalDoubleBookingErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalNoAvailableDriverEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRefusedErrorCancelBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRefusedErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalAccountInactiveNegativeBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalAccountInactivePositiveBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalAuthErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorDismissBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorResendEmailBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorResendEmailDoneEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalResetDestinationErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalResetOriginErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalRideRefusedErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalSkipBillingAnnouncementErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.GetProposalSubscriptionRequiredErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.PaymentNonceErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.ProposalPricingBreakdownErrorOkBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorCancelBtnEvent;
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorUpdateBtnEvent;
import via.statemachine.Event;
import via.statemachine.State;

/** Static dispatch for ProposalEventHandler; handledEventTypes and routeEvent list the same event classes. */
public final class ProposalEventRouter {

    /**
     * Creates a new fixed-size list through Arrays.asList on each call, so callers cannot add or
     * remove entries.
     */
    public static List handledEventTypes(final ProposalEventHandler handler) {
        // The order mirrors routeEvent and the interface: get-proposal errors and their buttons,
        // then accept-proposal errors and their buttons, then the pricing, payment-nonce,
        // app-version, store, inactive-account, dialog and reset events.
        return Arrays.asList(
            GetProposalRideRefusedErrorEvent.class,
            GetProposalResetOriginErrorEvent.class,
            GetProposalAuthErrorEvent.class,
            GetProposalEmailVerificationErrorEvent.class,
            GetProposalEmailVerificationErrorDismissBtnEvent.class,
            GetProposalEmailVerificationErrorResendEmailBtnEvent.class,
            GetProposalEmailVerificationErrorResendEmailDoneEvent.class,
            GetProposalSkipBillingAnnouncementErrorEvent.class,
            GetProposalResetDestinationErrorEvent.class,
            GetProposalSubscriptionRequiredErrorEvent.class,
            GetProposalErrorEvent.class,
            GetProposalErrorOkBtnEvent.class,
            GetProposalRideRefusedErrorOkBtnEvent.class,
            GetProposalAuthErrorOkBtnEvent.class,
            GetProposalResetOriginErrorOkBtnEvent.class,
            GetProposalSkipBillingAnnouncementErrorOkBtnEvent.class,
            GetProposalResetDestinationErrorOkBtnEvent.class,
            GetProposalSubscriptionRequiredErrorOkBtnEvent.class,
            GetProposalPricingBreakdownResponseErrorEvent.class,
            GetProposalPricingBreakdownInactiveErrorEvent.class,
            AcceptProposalErrorEvent.class,
            AcceptProposalPaymentMethodNotSupportedErrorEvent.class,
            AcceptProposalAuthErrorEvent.class,
            AcceptProposalCantProposalSmallVanWithCBErrorEvent.class,
            AcceptProposalDoubleBookingErrorEvent.class,
            AcceptProposalCreditCardInvalidErrorEvent.class,
            AcceptProposalRefusedErrorEvent.class,
            AcceptProposalRiderMissingCPFErrorEvent.class,
            AcceptProposalAcceptanceRefusedErrorEvent.class,
            AcceptProposalVoucherErrorEvent.class,
            AcceptProposalVoucherCodeErrorEvent.class,
            AcceptProposalErrorOkBtnEvent.class,
            AcceptProposalAuthErrorOkBtnEvent.class,
            AcceptProposalDoubleBookingErrorOkBtnEvent.class,
            AcceptProposalRefusedErrorOkBtnEvent.class,
            AcceptProposalRefusedErrorCancelBtnEvent.class,
            AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent.class,
            AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent.class,
            AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent.class,
            AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent.class,
            AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent.class,
            AcceptProposalNoAvailableDriverEvent.class,
            ProposalPricingBreakdownErrorEvent.class,
            ProposalPricingBreakdownErrorOkBtnEvent.class,
            PaymentNonceErrorEvent.class,
            PaymentNonceErrorOkBtnEvent.class,
            GetProposalUnsupportedAppVersionEvent.class,
            AcceptProposalUnsupportedAppVersionEvent.class,
            UnsupportedAppVersionErrorUpdateBtnEvent.class,
            UnsupportedAppVersionErrorCancelBtnEvent.class,
            GoToStoreEvent.class,
            GetProposalAccountInactiveErrorEvent.class,
            GetProposalAccountInactivePositiveBtnEvent.class,
            GetProposalAccountInactiveNegativeBtnEvent.class,
            ClickApiErrorDialogButtonEvent.class,
            ProposalResetToFirstIdleStateErrorEvent.class
        );
    }

    /** Dispatches by the event's exact class; any other event yields null. */
    public static State routeEvent(final ProposalEventHandler handler, final State state, final Event event) {
        // Runs once per call, before any class test, so even an event that ends in null passes
        // through it; a null event reaches getClass only if this call returns normally, and
        // getClass then throws NullPointerException.
        handler.verifyRequiredState(state, event);
        // Uses the exact runtime class rather than instanceof: an instance of a subclass of a
        // listed event matches no test here and yields null.
        final Class<?> type = event.getClass();
        // Each matching test casts to the class it has just compared, so the cast cannot throw
        // ClassCastException.
        if (GetProposalRideRefusedErrorEvent.class.equals(type)) return handler.onGetProposalRideRefusedError(state, (GetProposalRideRefusedErrorEvent) event);
        if (GetProposalResetOriginErrorEvent.class.equals(type)) return handler.onGetProposalResetOriginError(state, (GetProposalResetOriginErrorEvent) event);
        // Dispatch is a linear scan; a GetProposalAuthErrorEvent is found on the third comparison.
        if (GetProposalAuthErrorEvent.class.equals(type)) return handler.onGetProposalAuthError(state, (GetProposalAuthErrorEvent) event);
        if (GetProposalEmailVerificationErrorEvent.class.equals(type)) return handler.onGetProposalEmailVerificationError(state, (GetProposalEmailVerificationErrorEvent) event);
        // The event class and method names differ here (ErrorDismissBtnEvent versus DismissBtn),
        // so the test, the cast and the method call must be edited together.
        if (GetProposalEmailVerificationErrorDismissBtnEvent.class.equals(type)) return handler.onGetProposalEmailVerificationDismissBtn(state, (GetProposalEmailVerificationErrorDismissBtnEvent) event);
        if (GetProposalEmailVerificationErrorResendEmailBtnEvent.class.equals(type)) return handler.onGetProposalEmailVerificationResendEmailBtn(state, (GetProposalEmailVerificationErrorResendEmailBtnEvent) event);
        // The resend completion has its own test, separate from the resend button just before it.
        if (GetProposalEmailVerificationErrorResendEmailDoneEvent.class.equals(type)) return handler.onGetProposalEmailVerificationResendEmailDone(state, (GetProposalEmailVerificationErrorResendEmailDoneEvent) event);
        if (GetProposalSkipBillingAnnouncementErrorEvent.class.equals(type)) return handler.onGetProposalSkipBillingAnnouncementError(state, (GetProposalSkipBillingAnnouncementErrorEvent) event);
        if (GetProposalResetDestinationErrorEvent.class.equals(type)) return handler.onGetProposalResetDestinationError(state, (GetProposalResetDestinationErrorEvent) event);
        if (GetProposalSubscriptionRequiredErrorEvent.class.equals(type)) return handler.onGetProposalSubscriptionRequiredError(state, (GetProposalSubscriptionRequiredErrorEvent) event);
        // Because the test uses equals on classes, the general GetProposalErrorEvent is matched
        // only by its own class; placing it after the specific get-proposal errors does not make
        // it a fallback for them.
        if (GetProposalErrorEvent.class.equals(type)) return handler.onGetProposalError(state, (GetProposalErrorEvent) event);
        // OK-button events follow their errors in this chain, but the order has no effect on the
        // result, since at most one test can match.
        if (GetProposalErrorOkBtnEvent.class.equals(type)) return handler.onGetProposalErrorOkBtn(state, (GetProposalErrorOkBtnEvent) event);
        if (GetProposalRideRefusedErrorOkBtnEvent.class.equals(type)) return handler.onGetProposalRideRefusedErrorOkBtn(state, (GetProposalRideRefusedErrorOkBtnEvent) event);
        if (GetProposalAuthErrorOkBtnEvent.class.equals(type)) return handler.onGetProposalAuthErrorOkBtn(state, (GetProposalAuthErrorOkBtnEvent) event);
        if (GetProposalResetOriginErrorOkBtnEvent.class.equals(type)) return handler.onGetProposalResetOriginErrorOkBtn(state, (GetProposalResetOriginErrorOkBtnEvent) event);
        if (GetProposalSkipBillingAnnouncementErrorOkBtnEvent.class.equals(type)) return handler.onGetProposalSkipBillingAnnouncementErrorOkBtn(state, (GetProposalSkipBillingAnnouncementErrorOkBtnEvent) event);
        if (GetProposalResetDestinationErrorOkBtnEvent.class.equals(type)) return handler.onGetProposalResetDestinationErrorOkBtn(state, (GetProposalResetDestinationErrorOkBtnEvent) event);
        if (GetProposalSubscriptionRequiredErrorOkBtnEvent.class.equals(type)) return handler.onGetProposalSubscriptionRequiredErrorOkBtn(state, (GetProposalSubscriptionRequiredErrorOkBtnEvent) event);
        // Both pricing-breakdown events on the get path have their own tests, so a response error
        // and an inactive error never reach the same method.
        if (GetProposalPricingBreakdownResponseErrorEvent.class.equals(type)) return handler.onGetProposalPricingBreakdownResponseError(state, (GetProposalPricingBreakdownResponseErrorEvent) event);
        if (GetProposalPricingBreakdownInactiveErrorEvent.class.equals(type)) return handler.onGetProposalPricingBreakdownInactiveError(state, (GetProposalPricingBreakdownInactiveErrorEvent) event);
        // The accept-proposal events start here; as with the general get-proposal error,
        // AcceptProposalErrorEvent catches only its own class.
        if (AcceptProposalErrorEvent.class.equals(type)) return handler.onAcceptProposalError(state, (AcceptProposalErrorEvent) event);
        if (AcceptProposalPaymentMethodNotSupportedErrorEvent.class.equals(type)) return handler.onAcceptProposalPaymentMethodNotSupportedError(state, (AcceptProposalPaymentMethodNotSupportedErrorEvent) event);
        // Worked example: an AcceptProposalAuthErrorEvent fails the 22 tests above and matches on
        // the 23rd, so onAcceptProposalAuthError runs and its State is returned.
        if (AcceptProposalAuthErrorEvent.class.equals(type)) return handler.onAcceptProposalAuthError(state, (AcceptProposalAuthErrorEvent) event);
        if (AcceptProposalCantProposalSmallVanWithCBErrorEvent.class.equals(type)) return handler.onAcceptProposalCantProposalSmallVanWithCBError(state, (AcceptProposalCantProposalSmallVanWithCBErrorEvent) event);
        if (AcceptProposalDoubleBookingErrorEvent.class.equals(type)) return handler.onAcceptProposalDoubleBookingError(state, (AcceptProposalDoubleBookingErrorEvent) event);
        // This event, the CPF error and the two voucher errors have no button-event tests in this
        // chain.
        if (AcceptProposalCreditCardInvalidErrorEvent.class.equals(type)) return handler.onAcceptProposalCreditCardInvalidError(state, (AcceptProposalCreditCardInvalidErrorEvent) event);
        if (AcceptProposalRefusedErrorEvent.class.equals(type)) return handler.onAcceptProposalRefusedError(state, (AcceptProposalRefusedErrorEvent) event);
        if (AcceptProposalRiderMissingCPFErrorEvent.class.equals(type)) return handler.onAcceptProposalRiderMissingCPFError(state, (AcceptProposalRiderMissingCPFErrorEvent) event);
        if (AcceptProposalAcceptanceRefusedErrorEvent.class.equals(type)) return handler.onAcceptProposalAcceptanceRefusedError(state, (AcceptProposalAcceptanceRefusedErrorEvent) event);
        if (AcceptProposalVoucherErrorEvent.class.equals(type)) return handler.onAcceptProposalVoucherError(state, (AcceptProposalVoucherErrorEvent) event);
        if (AcceptProposalVoucherCodeErrorEvent.class.equals(type)) return handler.onAcceptProposalVoucherCodeError(state, (AcceptProposalVoucherCodeErrorEvent) event);
        if (AcceptProposalErrorOkBtnEvent.class.equals(type)) return handler.onAcceptProposalErrorOkBtn(state, (AcceptProposalErrorOkBtnEvent) event);
        if (AcceptProposalAuthErrorOkBtnEvent.class.equals(type)) return handler.onAcceptProposalAuthErrorOkBtn(state, (AcceptProposalAuthErrorOkBtnEvent) event);
        if (AcceptProposalDoubleBookingErrorOkBtnEvent.class.equals(type)) return handler.onAcceptProposalDoubleBookingErrorOkBtn(state, (AcceptProposalDoubleBookingErrorOkBtnEvent) event);
        // The OK and cancel buttons of the refused error are two classes with two tests, so each
        // button reaches its own method.
        if (AcceptProposalRefusedErrorOkBtnEvent.class.equals(type)) return handler.onAcceptProposalRefusedErrorOkBtn(state, (AcceptProposalRefusedErrorOkBtnEvent) event);
        if (AcceptProposalRefusedErrorCancelBtnEvent.class.equals(type)) return handler.onAcceptProposalRefusedErrorCancelBtn(state, (AcceptProposalRefusedErrorCancelBtnEvent) event);
        // The multiple-proposals OK-button event goes to
        // onAcceptProposalCantProposalSmallVanMultipleOkBtn, whose name is shorter than the
        // event's class name.
        if (AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent.class.equals(type)) return handler.onAcceptProposalCantProposalSmallVanMultipleOkBtn(state, (AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent) event);
        // Single-proposal counterpart; which of the two runs depends only on the class of the
        // event the caller posted.
        if (AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent.class.equals(type)) return handler.onAcceptProposalCantProposalSmallVanSingleOkBtn(state, (AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent) event);
        if (AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent.class.equals(type)) return handler.onAcceptProposalAcceptanceRefusedNegativeBtn(state, (AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent) event);
        // The negative and positive announcement buttons of the payment-method error are distinct
        // classes, tested one after the other.
        if (AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent.class.equals(type)) return handler.onAcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtn(state, (AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent) event);
        if (AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent.class.equals(type)) return handler.onAcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtn(state, (AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent) event);
        // AcceptProposalNoAvailableDriverEvent is imported from the error.actions package and
        // routed the same way as the button events.
        if (AcceptProposalNoAvailableDriverEvent.class.equals(type)) return handler.onAcceptProposalNoAvailableDriver(state, (AcceptProposalNoAvailableDriverEvent) event);
        // ProposalPricingBreakdownErrorEvent is not the same class as the two
        // GetProposalPricingBreakdown events above, so each of the three reaches a different
        // method.
        if (ProposalPricingBreakdownErrorEvent.class.equals(type)) return handler.onProposalPricingBreakdownError(state, (ProposalPricingBreakdownErrorEvent) event);
        if (ProposalPricingBreakdownErrorOkBtnEvent.class.equals(type)) return handler.onProposalPricingBreakdownErrorOkBtn(state, (ProposalPricingBreakdownErrorOkBtnEvent) event);
        // PaymentNonceErrorEvent here and PreschedulePaymentNonceErrorEvent in
        // ProposalErrorEventRouter are separate classes, so neither router takes the other's
        // event.
        if (PaymentNonceErrorEvent.class.equals(type)) return handler.onPaymentNonceError(state, (PaymentNonceErrorEvent) event);
        if (PaymentNonceErrorOkBtnEvent.class.equals(type)) return handler.onPaymentNonceErrorOkBtn(state, (PaymentNonceErrorOkBtnEvent) event);
        // The get and accept unsupported-version events are tested separately, while the update
        // and cancel button classes below carry no get or accept prefix and have one method each.
        if (GetProposalUnsupportedAppVersionEvent.class.equals(type)) return handler.onGetProposalUnsupportedAppVersion(state, (GetProposalUnsupportedAppVersionEvent) event);
        if (AcceptProposalUnsupportedAppVersionEvent.class.equals(type)) return handler.onAcceptProposalUnsupportedAppVersion(state, (AcceptProposalUnsupportedAppVersionEvent) event);
        if (UnsupportedAppVersionErrorUpdateBtnEvent.class.equals(type)) return handler.onUnsupportedAppVersionUpdateBtn(state, (UnsupportedAppVersionErrorUpdateBtnEvent) event);
        if (UnsupportedAppVersionErrorCancelBtnEvent.class.equals(type)) return handler.onUnsupportedAppVersionCancelBtn(state, (UnsupportedAppVersionErrorCancelBtnEvent) event);
        // GoToStoreEvent comes from the general events package, not from the proposal error
        // packages, yet it is routed by this router.
        if (GoToStoreEvent.class.equals(type)) return handler.onGoToStore(state, (GoToStoreEvent) event);
        // The inactive-account error and its positive and negative buttons are three classes,
        // tested in that order.
        if (GetProposalAccountInactiveErrorEvent.class.equals(type)) return handler.onGetProposalAccountInactiveError(state, (GetProposalAccountInactiveErrorEvent) event);
        if (GetProposalAccountInactivePositiveBtnEvent.class.equals(type)) return handler.onGetProposalAccountInactivePositiveBtn(state, (GetProposalAccountInactivePositiveBtnEvent) event);
        if (GetProposalAccountInactiveNegativeBtnEvent.class.equals(type)) return handler.onGetProposalAccountInactiveNegativeBtn(state, (GetProposalAccountInactiveNegativeBtnEvent) event);
        // Worked example: ClickApiErrorDialogButtonEvent is matched on the 55th comparison.
        if (ClickApiErrorDialogButtonEvent.class.equals(type)) return handler.onClickApiErrorDialogButton(state, (ClickApiErrorDialogButtonEvent) event);
        // This is the last test; an event of this class needs all 56 comparisons before it is
        // dispatched.
        if (ProposalResetToFirstIdleStateErrorEvent.class.equals(type)) return handler.onProposalResetToFirstIdleStateError(state, (ProposalResetToFirstIdleStateErrorEvent) event);
        // Reached after 56 failed tests for any class outside the list, including subclasses of
        // listed classes; callers receive null rather than the input state or an exception.
        return null;
    }
}
