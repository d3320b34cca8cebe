/*
 * Declares the transitions of the proposal error flow: one method per event class, each taking the
 * current State and the event and returning the next State. ProposalEventRouter calls
 * verifyRequiredState on the handler; that method is inherited through IEventHandler, since it is
 * not declared here. The router then invokes exactly one of these methods, chosen by the event's
 * exact runtime class. Errors from getting and from accepting a proposal each have a method for
 * the error itself and, for most of them, separate methods for the dialog buttons that follow.
 */
package via.rider.statemachine.eventhandlers;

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
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

/** Handler contract for the errors of the proposal flow: each method maps the current state and event to the next state. */
public interface ProposalEventHandler extends IEventHandler {

    /**
     * Receives GetProposalRideRefusedErrorEvent; the OK-button event of the same error is a
     * different class and goes to onGetProposalRideRefusedErrorOkBtn instead.
     */
    State onGetProposalRideRefusedError(final State state, final GetProposalRideRefusedErrorEvent event);

    /**
     * Only an event whose class is exactly GetProposalResetOriginErrorEvent reaches this method;
     * its button counterpart is onGetProposalResetOriginErrorOkBtn.
     */
    State onGetProposalResetOriginError(final State state, final GetProposalResetOriginErrorEvent event);

    /**
     * Covers the auth failure that occurs while getting a proposal; the auth failure on the accept
     * path has its own event class and method, onAcceptProposalAuthError.
     */
    State onGetProposalAuthError(final State state, final GetProposalAuthErrorEvent event);

    /**
     * Opens a branch with three follow-up events: the dismiss button, the resend button and the
     * resend completion each arrive as a separate event type with its own method below.
     */
    State onGetProposalEmailVerificationError(final State state, final GetProposalEmailVerificationErrorEvent event);

    /**
     * The method name drops the word Error that its event class,
     * GetProposalEmailVerificationErrorDismissBtnEvent, carries; search by event class when
     * tracing a dispatch.
     */
    State onGetProposalEmailVerificationDismissBtn(final State state, final GetProposalEmailVerificationErrorDismissBtnEvent event);

    /**
     * Receives the press of the resend button; the completion of the resend is a different event
     * and goes to onGetProposalEmailVerificationResendEmailDone, not here.
     */
    State onGetProposalEmailVerificationResendEmailBtn(final State state, final GetProposalEmailVerificationErrorResendEmailBtnEvent event);

    /**
     * Its event class is in the error.actions package alongside the button events, even though its
     * name describes a completion rather than a button.
     */
    State onGetProposalEmailVerificationResendEmailDone(final State state, final GetProposalEmailVerificationErrorResendEmailDoneEvent event);

    State onGetProposalSkipBillingAnnouncementError(final State state, final GetProposalSkipBillingAnnouncementErrorEvent event);

    /**
     * Destination counterpart of onGetProposalResetOriginError; the two take distinct event
     * classes, so neither ever receives the other's event.
     */
    State onGetProposalResetDestinationError(final State state, final GetProposalResetDestinationErrorEvent event);

    /**
     * The router matches only this exact class, so an event subclassing
     * GetProposalSubscriptionRequiredErrorEvent would not arrive here.
     */
    State onGetProposalSubscriptionRequiredError(final State state, final GetProposalSubscriptionRequiredErrorEvent event);

    /**
     * Takes the general GetProposalErrorEvent; because dispatch compares exact classes, the more
     * specific get-proposal error events never fall back to this method, even if they extend this
     * class.
     */
    State onGetProposalError(final State state, final GetProposalErrorEvent event);

    /**
     * OK button of the general get-proposal error only; each specific get-proposal error has its
     * own OK-button method instead of sharing this one.
     */
    State onGetProposalErrorOkBtn(final State state, final GetProposalErrorOkBtnEvent event);

    State onGetProposalRideRefusedErrorOkBtn(final State state, final GetProposalRideRefusedErrorOkBtnEvent event);

    /**
     * OK-button step after the get-proposal auth error; the OK button on the accept path goes to
     * onAcceptProposalAuthErrorOkBtn.
     */
    State onGetProposalAuthErrorOkBtn(final State state, final GetProposalAuthErrorOkBtnEvent event);

    State onGetProposalResetOriginErrorOkBtn(final State state, final GetProposalResetOriginErrorOkBtnEvent event);

    State onGetProposalSkipBillingAnnouncementErrorOkBtn(final State state, final GetProposalSkipBillingAnnouncementErrorOkBtnEvent event);

    State onGetProposalResetDestinationErrorOkBtn(final State state, final GetProposalResetDestinationErrorOkBtnEvent event);

    State onGetProposalSubscriptionRequiredErrorOkBtn(final State state, final GetProposalSubscriptionRequiredErrorOkBtnEvent event);

    /**
     * No button event for this error is declared in this interface, so the State returned here is
     * the whole transition this interface defines for it.
     */
    State onGetProposalPricingBreakdownResponseError(final State state, final GetProposalPricingBreakdownResponseErrorEvent event);

    /**
     * Separate from onGetProposalPricingBreakdownResponseError and from
     * onProposalPricingBreakdownError; three distinct event classes reach three separate methods.
     */
    State onGetProposalPricingBreakdownInactiveError(final State state, final GetProposalPricingBreakdownInactiveErrorEvent event);

    /**
     * General accept-proposal error; like onGetProposalError, it receives only events whose class
     * is exactly AcceptProposalErrorEvent.
     */
    State onAcceptProposalError(final State state, final AcceptProposalErrorEvent event);

    /**
     * Followed by two announcement-button methods, one negative and one positive, rather than by a
     * single OK button.
     */
    State onAcceptProposalPaymentMethodNotSupportedError(final State state, final AcceptProposalPaymentMethodNotSupportedErrorEvent event);

    State onAcceptProposalAuthError(final State state, final AcceptProposalAuthErrorEvent event);

    /**
     * Its OK-button follow-ups are split by event class into one method for multiple proposals and
     * one for a single proposal.
     */
    State onAcceptProposalCantProposalSmallVanWithCBError(final State state, final AcceptProposalCantProposalSmallVanWithCBErrorEvent event);

    State onAcceptProposalDoubleBookingError(final State state, final AcceptProposalDoubleBookingErrorEvent event);

    /**
     * This error, the CPF error and the two voucher errors have no button methods declared in this
     * interface.
     */
    State onAcceptProposalCreditCardInvalidError(final State state, final AcceptProposalCreditCardInvalidErrorEvent event);

    /**
     * Followed by either onAcceptProposalRefusedErrorOkBtn or
     * onAcceptProposalRefusedErrorCancelBtn, one method per button event class.
     */
    State onAcceptProposalRefusedError(final State state, final AcceptProposalRefusedErrorEvent event);

    State onAcceptProposalRiderMissingCPFError(final State state, final AcceptProposalRiderMissingCPFErrorEvent event);

    /**
     * Distinct from onAcceptProposalRefusedError: it takes a different event class, and its
     * follow-up is a negative-button method.
     */
    State onAcceptProposalAcceptanceRefusedError(final State state, final AcceptProposalAcceptanceRefusedErrorEvent event);

    State onAcceptProposalVoucherError(final State state, final AcceptProposalVoucherErrorEvent event);

    State onAcceptProposalVoucherCodeError(final State state, final AcceptProposalVoucherCodeErrorEvent event);

    State onAcceptProposalErrorOkBtn(final State state, final AcceptProposalErrorOkBtnEvent event);

    State onAcceptProposalAuthErrorOkBtn(final State state, final AcceptProposalAuthErrorOkBtnEvent event);

    State onAcceptProposalDoubleBookingErrorOkBtn(final State state, final AcceptProposalDoubleBookingErrorOkBtnEvent event);

    State onAcceptProposalRefusedErrorOkBtn(final State state, final AcceptProposalRefusedErrorOkBtnEvent event);

    State onAcceptProposalRefusedErrorCancelBtn(final State state, final AcceptProposalRefusedErrorCancelBtnEvent event);

    /**
     * The method name shortens its event class,
     * AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent; pair the two by
     * parameter type, not by name.
     */
    State onAcceptProposalCantProposalSmallVanMultipleOkBtn(final State state, final AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent event);

    /**
     * Single-proposal counterpart of the method above; which of the two runs depends on the class
     * of the event that was posted, not on any logic in the router.
     */
    State onAcceptProposalCantProposalSmallVanSingleOkBtn(final State state, final AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent event);

    /**
     * The method name drops Error from its event class,
     * AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent.
     */
    State onAcceptProposalAcceptanceRefusedNegativeBtn(final State state, final AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent event);

    State onAcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtn(final State state, final AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent event);

    State onAcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtn(final State state, final AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent event);

    /**
     * Its event class is in the error.actions package with the button events, although its name
     * mentions no button.
     */
    State onAcceptProposalNoAvailableDriver(final State state, final AcceptProposalNoAvailableDriverEvent event);

    /**
     * A pricing-breakdown error without the GetProposal prefix; its OK button goes to
     * onProposalPricingBreakdownErrorOkBtn.
     */
    State onProposalPricingBreakdownError(final State state, final ProposalPricingBreakdownErrorEvent event);

    State onProposalPricingBreakdownErrorOkBtn(final State state, final ProposalPricingBreakdownErrorOkBtnEvent event);

    /**
     * Receives PaymentNonceErrorEvent, which is a different class from the
     * PreschedulePaymentNonceErrorEvent routed to ProposalErrorEventHandler.
     */
    State onPaymentNonceError(final State state, final PaymentNonceErrorEvent event);

    State onPaymentNonceErrorOkBtn(final State state, final PaymentNonceErrorOkBtnEvent event);

    /**
     * The get and accept paths each report an unsupported app version with their own event class,
     * while the update and cancel button classes below carry no get or accept prefix.
     */
    State onGetProposalUnsupportedAppVersion(final State state, final GetProposalUnsupportedAppVersionEvent event);

    State onAcceptProposalUnsupportedAppVersion(final State state, final AcceptProposalUnsupportedAppVersionEvent event);

    State onUnsupportedAppVersionUpdateBtn(final State state, final UnsupportedAppVersionErrorUpdateBtnEvent event);

    State onUnsupportedAppVersionCancelBtn(final State state, final UnsupportedAppVersionErrorCancelBtnEvent event);

    /**
     * Takes GoToStoreEvent from the general events package rather than from the proposal error
     * packages.
     */
    State onGoToStore(final State state, final GoToStoreEvent event);

    /**
     * Followed by separate methods for the positive and negative buttons of the same error.
     */
    State onGetProposalAccountInactiveError(final State state, final GetProposalAccountInactiveErrorEvent event);

    State onGetProposalAccountInactivePositiveBtn(final State state, final GetProposalAccountInactivePositiveBtnEvent event);

    State onGetProposalAccountInactiveNegativeBtn(final State state, final GetProposalAccountInactiveNegativeBtnEvent event);

    /**
     * ClickApiErrorDialogButtonEvent also comes from the general events package; the router sends
     * it here whenever its class matches exactly.
     */
    State onClickApiErrorDialogButton(final State state, final ClickApiErrorDialogButtonEvent event);

    /**
     * The router tests this event class last, so reaching this method costs the most comparisons.
     */
    State onProposalResetToFirstIdleStateError(final State state, final ProposalResetToFirstIdleStateErrorEvent event);
}
