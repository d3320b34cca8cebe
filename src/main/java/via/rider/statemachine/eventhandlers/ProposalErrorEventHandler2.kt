/*
 * Turns proposal failures, and the rider's answers to the error dialogs they raise, into the next
 * state of the rider state machine. A failure handler builds an error state whose payload holds
 * the API error and, for some errors, a ready-made alert dialog. A button handler builds the state
 * to leave to; many go back through resetToPreviousAddressState, and a few rebuild the current
 * state or the proposals list instead. All payloads come from the companion payloadBuilder, whose
 * extractPayload reuses the current proposal payload when it can and always clears the previous
 * dialog, so only a dialog set in the handler itself reaches the next state. Dispatch goes through
 * ProposalEventRouter.
 */
package via.rider.statemachine.eventhandlers

import maacom.saptco.R
import via.rider.frontend.error.AccountInactiveError
import via.rider.frontend.error.RideRequestRefused
import via.rider.frontend.error.ServiceInactiveError
import via.rider.infra.utils.ObjectUtils
import via.rider.model.payments.NonceCreationException
import via.rider.statemachine.events.ClickApiErrorDialogButtonEvent
import via.rider.statemachine.events.GoToStoreEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalAcceptanceRefusedErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalAuthErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalCantProposalSmallVanWithCBErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalCreditCardInvalidErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalDoubleBookingErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalPaymentMethodNotSupportedErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalRefusedErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalRiderMissingCPFErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalUnsupportedAppVersionEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalVoucherCodeErrorEvent
import via.rider.statemachine.events.proposal.error.AcceptProposalVoucherErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalAccountInactiveErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalAuthErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalEmailVerificationErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalPricingBreakdownInactiveErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalPricingBreakdownResponseErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalResetDestinationErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalResetOriginErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalRideRefusedErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalSkipBillingAnnouncementErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalSubscriptionRequiredErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalUnsupportedAppVersionEvent
import via.rider.statemachine.events.proposal.error.PaymentNonceErrorEvent
import via.rider.statemachine.events.proposal.error.ProposalPricingBreakdownErrorEvent
import via.rider.statemachine.events.proposal.error.ProposalResetToFirstIdleStateErrorEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalAuthErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalDoubleBookingErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalNoAvailableDriverEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRefusedErrorCancelBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRefusedErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalAccountInactiveNegativeBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalAccountInactivePositiveBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalAuthErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorDismissBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorResendEmailBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorResendEmailDoneEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalResetDestinationErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalResetOriginErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalRideRefusedErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalSkipBillingAnnouncementErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalSubscriptionRequiredErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.PaymentNonceErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.ProposalPricingBreakdownErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorCancelBtnEvent
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorUpdateBtnEvent
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.ForceUpdateGoToStoreState
import via.rider.statemachine.states.proposal.ProposalExpiredState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.ProposalsListState
import via.rider.statemachine.states.proposal.error.AcceptProposalAcceptanceRefusedErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalAuthErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalCreditCardInvalidErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalDoubleBookingErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalPaymentMethodNotSupportedErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalRefusedErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalRiderMissingCPFErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalUnableSmallVanWithCbErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalUnsupportedAppVersionErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalVoucherCodeErrorState
import via.rider.statemachine.states.proposal.error.AcceptProposalVoucherErrorState
import via.rider.statemachine.states.proposal.error.GetProposalAccountInactiveErrorState
import via.rider.statemachine.states.proposal.error.GetProposalAuthErrorState
import via.rider.statemachine.states.proposal.error.GetProposalEmailVerificationErrorState
import via.rider.statemachine.states.proposal.error.GetProposalEmailVerificationResendEmailState
import via.rider.statemachine.states.proposal.error.GetProposalErrorState
import via.rider.statemachine.states.proposal.error.GetProposalResetDestinationErrorState
import via.rider.statemachine.states.proposal.error.GetProposalResetOriginErrorState
import via.rider.statemachine.states.proposal.error.GetProposalRideRefusedErrorState
import via.rider.statemachine.states.proposal.error.GetProposalShowBottomSheetErrorState
import via.rider.statemachine.states.proposal.error.GetProposalSkipBillingAnnouncementErrorState
import via.rider.statemachine.states.proposal.error.GetProposalSubscriptionRequiredErrorState
import via.rider.statemachine.states.proposal.error.GetProposalUnsupportedAppVersionErrorState
import via.rider.statemachine.states.proposal.error.PaymentNonceErrorState
import via.rider.statemachine.states.proposal.error.ProposalPricingBreakdownErrorState
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState
import via.smvvm.payload.AlertDialogPayload
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler

/**
 * The event classes listed here are the ones this handler is registered for. Each has exactly one
 * matching override below, so adding an event means adding both the class here and its callback.
 */
@AutoEventHandler(
    events = [
        GetProposalErrorEvent::class,
        ClickApiErrorDialogButtonEvent::class,
        GetProposalAuthErrorEvent::class,
        GetProposalEmailVerificationErrorEvent::class,
        GetProposalResetOriginErrorEvent::class,
        GetProposalResetDestinationErrorEvent::class,
        GetProposalRideRefusedErrorEvent::class,
        GetProposalSkipBillingAnnouncementErrorEvent::class,
        GetProposalSubscriptionRequiredErrorEvent::class,
        GetProposalErrorOkBtnEvent::class,
        GetProposalResetOriginErrorOkBtnEvent::class,
        GetProposalAuthErrorOkBtnEvent::class,
        GetProposalRideRefusedErrorOkBtnEvent::class,
        GetProposalEmailVerificationErrorDismissBtnEvent::class,
        GetProposalEmailVerificationErrorResendEmailBtnEvent::class,
        GetProposalEmailVerificationErrorResendEmailDoneEvent::class,
        GetProposalSkipBillingAnnouncementErrorOkBtnEvent::class,
        GetProposalResetDestinationErrorOkBtnEvent::class,
        GetProposalSubscriptionRequiredErrorOkBtnEvent::class,
        GetProposalPricingBreakdownResponseErrorEvent::class,
        GetProposalPricingBreakdownInactiveErrorEvent::class,
        AcceptProposalErrorEvent::class,
        AcceptProposalAuthErrorEvent::class,
        AcceptProposalCantProposalSmallVanWithCBErrorEvent::class,
        AcceptProposalDoubleBookingErrorEvent::class,
        AcceptProposalRefusedErrorEvent::class,
        AcceptProposalVoucherErrorEvent::class,
        AcceptProposalErrorOkBtnEvent::class,
        AcceptProposalAuthErrorOkBtnEvent::class,
        AcceptProposalDoubleBookingErrorOkBtnEvent::class,
        AcceptProposalRefusedErrorOkBtnEvent::class,
        AcceptProposalRefusedErrorCancelBtnEvent::class,
        AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent::class,
        AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent::class,
        ProposalPricingBreakdownErrorEvent::class,
        ProposalPricingBreakdownErrorOkBtnEvent::class,
        PaymentNonceErrorEvent::class,
        PaymentNonceErrorOkBtnEvent::class,
        GetProposalUnsupportedAppVersionEvent::class,
        AcceptProposalUnsupportedAppVersionEvent::class,
        UnsupportedAppVersionErrorUpdateBtnEvent::class,
        UnsupportedAppVersionErrorCancelBtnEvent::class,
        GoToStoreEvent::class,
        AcceptProposalNoAvailableDriverEvent::class,
        GetProposalAccountInactiveErrorEvent::class,
        GetProposalAccountInactivePositiveBtnEvent::class,
        GetProposalAccountInactiveNegativeBtnEvent::class,
        AcceptProposalAcceptanceRefusedErrorEvent::class,
        AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent::class,
        AcceptProposalCreditCardInvalidErrorEvent::class,
        AcceptProposalPaymentMethodNotSupportedErrorEvent::class,
        AcceptProposalRiderMissingCPFErrorEvent::class,
        AcceptProposalVoucherCodeErrorEvent::class,
        ProposalResetToFirstIdleStateErrorEvent::class,
        AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent::class,
        AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent::class
    ]
)
/**
 * Relies on members not declared in this class, namely stateMachine, repositoriesContainer,
 * buildState, resetToPreviousAddressState, resetPickup, buildIdleStatePayload and
 * setAfterProposalStateClass, all taken from its supertypes. Every callback receives the current
 * state and the event and returns the state to move to. None of them keeps fields of its own, so
 * results depend only on the state, the event, the state machine history and feature toggles.
 */
class ProposalErrorEventHandler2(stateMachine: StateMachine) : BaseLegacyEventHandler(stateMachine), ProposalEventHandler {

    // Returns to the proposals list from history, carrying over the expired flag, or builds a fresh one
    private fun rebuildProposalsListState(state: State<*>): State<*> {
        // Read first so that the current proposal's expired flag can be copied onto a list state
        // found in history.
        val payload = payloadBuilder.extractPayload(state)

        // Looks up a ProposalsListState in the state machine history; null means none is recorded.
        val proposalsListState = stateMachine.getStateInHistoryByClassType(
            ProposalsListState::class.java
        )
        return if (proposalsListState != null) {
            // The flag is set on the history state's payload, and that same payload is passed to
            // buildState. For example, if the current payload reports expired as true, the list is
            // rebuilt with expired true.
            proposalsListState.payload.setProposalExpired(payload.isProposalExpired)
            buildState(proposalsListState.javaClass, proposalsListState.payload)
        } else {
            // With no list in history there is nothing to copy the flag onto, so only the class is
            // given and the state machine is asked to reuse its last state of that class.
            stateMachine.buildState(State.builder(ProposalsListState::class.java).setReuseLastState(true))
        }
    }

    override fun onGetProposalRideRefusedError(state: State<*>, event: GetProposalRideRefusedErrorEvent): State<*> {
        // The prescheduling toggle picks the presentation. When it is on, the refusal goes to a
        // bottom-sheet state that holds the raw API error and no dialog. When it is off, it goes
        // to the refused-error state with a non-cancelable dialog built from the exception
        // message.
        return if (repositoriesContainer.featureToggleRepository.allowPreschedulingRides()) {
            stateMachine.buildState(
                State.builder(GetProposalShowBottomSheetErrorState::class.java)
                    .setPayload(payloadBuilder.extractPayload(state).setApiError(event.payload))
            )
        } else {
            stateMachine.buildState(
                State.builder(GetProposalRideRefusedErrorState::class.java)
                    .setPayload(payloadBuilder.buildErrorPayload(state, event))
            )
        }
    }

    override fun onGetProposalResetOriginError(state: State<*>, event: GetProposalResetOriginErrorEvent): State<*> {
        // The OK handler for this state, onGetProposalResetOriginErrorOkBtn, resets to the
        // previous address state.
        return stateMachine.buildState(
            State.builder(GetProposalResetOriginErrorState::class.java)
                .setPayload(payloadBuilder.buildErrorPayload(state, event))
        )
    }

    override fun onGetProposalAuthError(state: State<*>, event: GetProposalAuthErrorEvent): State<*> {
        // No alert dialog is built here, unlike the buildErrorPayload callers. The state receives
        // the API error and a payload whose earlier dialog has been cleared by extractPayload.
        return stateMachine.buildState(
            State.builder(GetProposalAuthErrorState::class.java)
                .setPayload(payloadBuilder.extractPayload(state).setApiError(event.payload))
        )
    }

    override fun onGetProposalEmailVerificationError(
        state: State<*>,
        event: GetProposalEmailVerificationErrorEvent
    ): State<*> {
        // Like the auth error, only the API error is stored. The dismiss and resend-done events
        // both lead back to the previous address state.
        return stateMachine.buildState(
            State.builder(GetProposalEmailVerificationErrorState::class.java)
                .setPayload(payloadBuilder.extractPayload(state).setApiError(event.payload))
        )
    }

    override fun onGetProposalEmailVerificationDismissBtn(
        state: State<*>,
        event: GetProposalEmailVerificationErrorDismissBtnEvent
    ): State<*> {
        return resetToPreviousAddressState(state)
    }

    override fun onGetProposalEmailVerificationResendEmailBtn(
        state: State<*>,
        event: GetProposalEmailVerificationErrorResendEmailBtnEvent
    ): State<*> {
        // Resending moves to a separate state that carries the payload with no API error change.
        // GetProposalEmailVerificationErrorResendEmailDoneEvent later returns from it through
        // resetToPreviousAddressState.
        return stateMachine.buildState(
            State.builder(GetProposalEmailVerificationResendEmailState::class.java)
                .setPayload(payloadBuilder.extractPayload(state))
        )
    }

    override fun onGetProposalEmailVerificationResendEmailDone(
        state: State<*>,
        event: GetProposalEmailVerificationErrorResendEmailDoneEvent
    ): State<*> {
        return resetToPreviousAddressState(state)
    }

    override fun onGetProposalSkipBillingAnnouncementError(
        state: State<*>,
        event: GetProposalSkipBillingAnnouncementErrorEvent
    ): State<*> {
        // Stores the API error with no dialog. The OK handler resets to the previous address
        // state.
        return stateMachine.buildState(
            State.builder(GetProposalSkipBillingAnnouncementErrorState::class.java)
                .setPayload(payloadBuilder.extractPayload(state).setApiError(event.payload))
        )
    }

    override fun onGetProposalResetDestinationError(
        state: State<*>,
        event: GetProposalResetDestinationErrorEvent
    ): State<*> {
        // buildErrorPayload attaches a non-cancelable dialog whose message comes from the
        // exception.
        val payload = payloadBuilder.buildErrorPayload(state, event)
        return stateMachine.buildState(State.builder(GetProposalResetDestinationErrorState::class.java).setPayload(payload))
    }

    override fun onGetProposalSubscriptionRequiredError(
        state: State<*>,
        event: GetProposalSubscriptionRequiredErrorEvent
    ): State<*> {
        // Stores the API error with no dialog. Its OK handler resets to the previous address
        // state.
        return stateMachine.buildState(
            State.builder(GetProposalSubscriptionRequiredErrorState::class.java)
                .setPayload(payloadBuilder.extractPayload(state).setApiError(event.payload))
        )
    }

    override fun onGetProposalError(state: State<*>, event: GetProposalErrorEvent): State<*> {
        // The bottom sheet is used only when both conditions hold: the payload is a
        // RideRequestRefused or ServiceInactiveError, and prescheduling is allowed. For example, a
        // RideRequestRefused with the toggle on goes to the bottom sheet, while the same error
        // with the toggle off, or any other exception type with the toggle on, goes to
        // GetProposalErrorState with a dialog.
        return if (!ObjectUtils.isInstanceOfAny(event.payload, RideRequestRefused::class.java, ServiceInactiveError::class.java)
            || !repositoriesContainer.featureToggleRepository.allowPreschedulingRides()) {
            stateMachine.buildState(
                State.builder(GetProposalErrorState::class.java)
                    .setPayload(payloadBuilder.buildErrorPayload(state, event))
            )
        } else {
            // The bottom-sheet path keeps the API error but attaches no dialog, matching
            // onGetProposalRideRefusedError.
            stateMachine.buildState(
                State.builder(GetProposalShowBottomSheetErrorState::class.java)
                    .setPayload(payloadBuilder.extractPayload(state).setApiError(event.payload))
            )
        }
    }

    override fun onGetProposalErrorOkBtn(state: State<*>, event: GetProposalErrorOkBtnEvent): State<*> {
        return resetToPreviousAddressState(state)
    }

    override fun onGetProposalRideRefusedErrorOkBtn(
        state: State<*>,
        event: GetProposalRideRefusedErrorOkBtnEvent
    ): State<*> {
        return resetToPreviousAddressState(state)
    }

    override fun onGetProposalAuthErrorOkBtn(state: State<*>, event: GetProposalAuthErrorOkBtnEvent): State<*> {
        // Rebuilds the class of whatever state is current when the button arrives, with
        // reuseLastState, so the flow stays in place instead of resetting the address. The
        // accept-time auth OK button and the multiple-proposals small-van OK button use the same
        // pattern.
        return stateMachine.buildState(State.builder(state.javaClass).setReuseLastState(true))
    }

    override fun onGetProposalResetOriginErrorOkBtn(
        state: State<*>,
        event: GetProposalResetOriginErrorOkBtnEvent
    ): State<*> {
        return resetToPreviousAddressState(state)
    }

    override fun onGetProposalSkipBillingAnnouncementErrorOkBtn(
        state: State<*>,
        event: GetProposalSkipBillingAnnouncementErrorOkBtnEvent
    ): State<*> {
        return resetToPreviousAddressState(state)
    }

    override fun onGetProposalResetDestinationErrorOkBtn(
        state: State<*>,
        event: GetProposalResetDestinationErrorOkBtnEvent
    ): State<*> {
        return resetToPreviousAddressState(state)
    }

    override fun onGetProposalSubscriptionRequiredErrorOkBtn(
        state: State<*>,
        event: GetProposalSubscriptionRequiredErrorOkBtnEvent
    ): State<*> {
        return resetToPreviousAddressState(state)
    }

    override fun onGetProposalPricingBreakdownResponseError(
        state: State<*>,
        event: GetProposalPricingBreakdownResponseErrorEvent
    ): State<*> {
        // Returns the incoming state unchanged, so a pricing-breakdown response error during
        // get-proposal causes no transition.
        return state
    }

    override fun onGetProposalPricingBreakdownInactiveError(
        state: State<*>,
        event: GetProposalPricingBreakdownInactiveErrorEvent
    ): State<*> {
        // Also returns the incoming state unchanged, so an inactive pricing breakdown causes no
        // transition.
        return state
    }

    override fun onAcceptProposalError(state: State<*>, event: AcceptProposalErrorEvent): State<*> {
        // The generic accept failure shows a non-cancelable dialog built from the exception
        // message. Its OK handler resets to the previous address state.
        val payload = payloadBuilder.buildErrorPayload(state, event)
        return stateMachine.buildState(State.builder(AcceptProposalErrorState::class.java).setPayload(payload))
    }

    override fun onAcceptProposalPaymentMethodNotSupportedError(
        state: State<*>,
        event: AcceptProposalPaymentMethodNotSupportedErrorEvent
    ): State<*> {
        // Uses the inherited two-argument buildState rather than a builder. The payload holds the
        // API error and no dialog, and both announcement buttons handled below reset to the
        // previous address state.
        return buildState(
            AcceptProposalPaymentMethodNotSupportedErrorState::class.java,
            payloadBuilder.extractPayload(state).setApiError(event.payload)
        )
    }

    override fun onAcceptProposalAuthError(state: State<*>, event: AcceptProposalAuthErrorEvent): State<*> {
        return stateMachine.buildState(
            State.builder(AcceptProposalAuthErrorState::class.java)
                .setPayload(payloadBuilder.extractPayload(state).setApiError(event.payload))
        )
    }

    override fun onAcceptProposalCantProposalSmallVanWithCBError(
        state: State<*>,
        event: AcceptProposalCantProposalSmallVanWithCBErrorEvent
    ): State<*> {
        // Builds a non-cancelable message dialog. Which OK event follows decides the exit: the
        // multiple-proposals OK stays on the current state, while the single-proposal OK resets to
        // the previous address state.
        return stateMachine.buildState(
            State.builder(AcceptProposalUnableSmallVanWithCbErrorState::class.java)
                .setPayload(payloadBuilder.buildErrorPayload(state, event))
        )
    }

    override fun onAcceptProposalDoubleBookingError(
        state: State<*>,
        event: AcceptProposalDoubleBookingErrorEvent
    ): State<*> {
        // Its OK handler returns to ProposalsListState with reuseLastState instead of resetting
        // the address.
        return stateMachine.buildState(
            State.builder(AcceptProposalDoubleBookingErrorState::class.java)
                .setPayload(payloadBuilder.buildErrorPayload(state, event))
        )
    }

    override fun onAcceptProposalCreditCardInvalidError(
        state: State<*>,
        event: AcceptProposalCreditCardInvalidErrorEvent
    ): State<*> {
        // Stores only the API error; no dialog or button handler for this state is registered
        // here.
        return buildState(
            AcceptProposalCreditCardInvalidErrorState::class.java,
            payloadBuilder.extractPayload(state).setApiError(event.payload)
        )
    }

    override fun onAcceptProposalRefusedError(state: State<*>, event: AcceptProposalRefusedErrorEvent): State<*> {
        // The API error is stored before the dialog is attached. The dialog is non-cancelable,
        // which forces a choice between try again and cancel. The refused OK handler re-requests
        // with rebook set, and the refused cancel handler resets to the previous address state.
        val payload = payloadBuilder.extractPayload(state).setApiError(event.payload)
        payload.corePayload.alertDialogPayload = AlertDialogPayload.Builder().apply {
            setPositiveButton(R.string.try_again)
            setNegativeButton(R.string.cancel)
            setCancelable(false)
            setMessage(event.payload.message)
        }.build()

        return stateMachine.buildState(State.builder(AcceptProposalRefusedErrorState::class.java).setPayload(payload))
    }

    override fun onAcceptProposalRiderMissingCPFError(
        state: State<*>,
        event: AcceptProposalRiderMissingCPFErrorEvent
    ): State<*> {
        return buildState(
            AcceptProposalRiderMissingCPFErrorState::class.java,
            payloadBuilder.extractPayload(state).setApiError(event.payload)
        )
    }

    override fun onAcceptProposalAcceptanceRefusedError(
        state: State<*>,
        event: AcceptProposalAcceptanceRefusedErrorEvent
    ): State<*> {
        // The dialog has the same buttons as onAcceptProposalRefusedError, but its message is read
        // null-safely. The negative button is handled by
        // onAcceptProposalAcceptanceRefusedNegativeBtn, which calls resetPickup.
        val payload = payloadBuilder.extractPayload(state).setApiError(event.payload)
        payload.corePayload.alertDialogPayload = AlertDialogPayload.Builder().apply {
            setMessage(event.payload?.message)
            setPositiveButton(R.string.try_again)
            setNegativeButton(R.string.cancel)
            setCancelable(false)
        }.build()
        return buildState(AcceptProposalAcceptanceRefusedErrorState::class.java, payload)
    }

    override fun onAcceptProposalVoucherError(state: State<*>, event: AcceptProposalVoucherErrorEvent): State<*> {
        // Stores only the API error, with no dialog, through the state machine builder.
        return stateMachine.buildState(
            State.builder(AcceptProposalVoucherErrorState::class.java)
                .setPayload(payloadBuilder.extractPayload(state).setApiError(event.payload))
        )
    }

    override fun onAcceptProposalVoucherCodeError(
        state: State<*>,
        event: AcceptProposalVoucherCodeErrorEvent
    ): State<*> {
        // Same payload shape as the voucher error, built through the inherited buildState helper.
        return buildState(
            AcceptProposalVoucherCodeErrorState::class.java,
            payloadBuilder.extractPayload(state).setApiError(event.payload)
        )
    }

    override fun onAcceptProposalErrorOkBtn(state: State<*>, event: AcceptProposalErrorOkBtnEvent): State<*> {
        return resetToPreviousAddressState(state)
    }

    override fun onAcceptProposalAuthErrorOkBtn(
        state: State<*>,
        event: AcceptProposalAuthErrorOkBtnEvent
    ): State<*> {
        // Stays on the current state class with reuseLastState, like the get-proposal auth OK
        // button.
        return stateMachine.buildState(State.builder(state.javaClass).setReuseLastState(true))
    }

    override fun onAcceptProposalDoubleBookingErrorOkBtn(
        state: State<*>,
        event: AcceptProposalDoubleBookingErrorOkBtnEvent
    ): State<*> {
        // Goes to the proposals list by class with reuseLastState, without copying the expired
        // flag as rebuildProposalsListState does.
        return stateMachine.buildState(State.builder(ProposalsListState::class.java).setReuseLastState(true))
    }

    override fun onAcceptProposalRefusedErrorOkBtn(
        state: State<*>,
        event: AcceptProposalRefusedErrorOkBtnEvent
    ): State<*> {
        // extractPayload has just set rebook to false, so it is set back to true here explicitly
        // before a new proposal request starts.
        return stateMachine.buildState(
            State.builder(RequestingProposalState::class.java)
                .setPayload(payloadBuilder.extractPayload(state).setIsRebook(true))
        )
    }

    override fun onAcceptProposalRefusedErrorCancelBtn(
        state: State<*>,
        event: AcceptProposalRefusedErrorCancelBtnEvent
    ): State<*> {
        return resetToPreviousAddressState(state)
    }

    override fun onAcceptProposalCantProposalSmallVanMultipleOkBtn(
        state: State<*>,
        event: AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent
    ): State<*> {
        // Stays on the current state with reuseLastState instead of resetting.
        return stateMachine.buildState(State.builder(state.javaClass).setReuseLastState(true))
    }

    override fun onAcceptProposalCantProposalSmallVanSingleOkBtn(
        state: State<*>,
        event: AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent
    ): State<*> {
        // Unlike the multiple-proposals variant, this one resets to the previous address state.
        return resetToPreviousAddressState(state)
    }

    override fun onAcceptProposalAcceptanceRefusedNegativeBtn(
        state: State<*>,
        event: AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent
    ): State<*> {
        // The only handler here that calls resetPickup; it passes false as the second argument.
        return resetPickup(state, false)
    }

    override fun onAcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtn(
        state: State<*>,
        event: AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent
    ): State<*> {
        // The negative and positive announcement buttons both reset to the previous address state.
        return resetToPreviousAddressState(state)
    }

    override fun onAcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtn(
        state: State<*>,
        event: AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent
    ): State<*> {
        return resetToPreviousAddressState(state)
    }


    override fun onAcceptProposalNoAvailableDriver(
        state: State<*>,
        event: AcceptProposalNoAvailableDriverEvent
    ): State<*> {
        // A missing driver is not turned into an error state here; it goes straight back to the
        // previous address state.
        return resetToPreviousAddressState(state)
    }

    override fun onProposalPricingBreakdownError(
        state: State<*>,
        event: ProposalPricingBreakdownErrorEvent
    ): State<*> {
        // Builds a non-cancelable dialog from the exception message. The OK handler below returns
        // to the proposals list.
        val payload = payloadBuilder.buildErrorPayload(
            state,
            event
        )
        return stateMachine.buildState(State.builder(ProposalPricingBreakdownErrorState::class.java).setPayload(payload))
    }

    override fun onProposalPricingBreakdownErrorOkBtn(
        state: State<*>,
        event: ProposalPricingBreakdownErrorOkBtnEvent
    ): State<*> {
        // Goes to the proposals list by class with reuseLastState, as the double-booking OK button
        // does.
        return stateMachine.buildState(State.builder(ProposalsListState::class.java).setReuseLastState(true))
    }

    override fun onPaymentNonceError(state: State<*>, event: PaymentNonceErrorEvent): State<*> {
        // The code is non-null only when the payload is a NonceCreationException that carries one.
        // Any other payload type, or a null code, falls through to the generic nonce dialog below.
        val cancelRequestCode = (event.payload as? NonceCreationException)?.cancelRequestCode
        if (cancelRequestCode != null) {
            // In ProposalExpiredState the expired state is rebuilt fresh, with reuseLastState
            // false. Its payload comes from ProposalEventHandler2.createProposalPayload and holds
            // a non-cancelable yes/no expiry question. In any other state the flow returns to the
            // proposals list through rebuildProposalsListState.
            if (state is ProposalExpiredState) {
                val payload = ProposalEventHandler2.createProposalPayload(state, stateMachine)
                payload.corePayload.alertDialogPayload = AlertDialogPayload.Builder().apply {
                    setMessage(R.string.proposal_expired)
                    setPositiveButton(R.string.yes)
                    setNegativeButton(R.string.no)
                    setCancelable(false)
                }.build()

                return stateMachine.buildState(
                    State.builder(ProposalExpiredState::class.java)
                        .setPayload(payload)
                        .setReuseLastState(false)
                )
            } else {
                return rebuildProposalsListState(state)
            }
        }

        val payload = payloadBuilder.extractPayload(state)
        // This dialog is set through payload.alertDialogPayload and holds only a message, with no
        // buttons or cancelable flag set here. The OK handler then resets to the previous address
        // state.
        payload.alertDialogPayload = (AlertDialogPayload.Builder().apply {
            setMessage(R.string.gpay_error_booking_generate_nonce)
        }.build())

        return stateMachine.buildState(State.builder(PaymentNonceErrorState::class.java).setPayload(payload))
    }

    override fun onPaymentNonceErrorOkBtn(state: State<*>, event: PaymentNonceErrorOkBtnEvent): State<*> {
        return resetToPreviousAddressState(state)
    }

    override fun onGetProposalUnsupportedAppVersion(
        state: State<*>,
        event: GetProposalUnsupportedAppVersionEvent
    ): State<*> {
        // Get-time and accept-time version errors go to separate states but share the update and
        // cancel button handlers below.
        val stateData = payloadBuilder.extractPayload(state)
        stateData.setApiError(event.payload)
        return stateMachine.buildState(
            State.builder(GetProposalUnsupportedAppVersionErrorState::class.java).setPayload(stateData)
        )
    }

    override fun onAcceptProposalUnsupportedAppVersion(
        state: State<*>,
        event: AcceptProposalUnsupportedAppVersionEvent
    ): State<*> {
        // Same steps as the get-time variant, ending in the accept-time error state.
        val stateData = payloadBuilder.extractPayload(state)
        stateData.setApiError(event.payload)
        return stateMachine.buildState(
            State.builder(AcceptProposalUnsupportedAppVersionErrorState::class.java).setPayload(stateData)
        )
    }

    override fun onUnsupportedAppVersionUpdateBtn(
        state: State<*>,
        event: UnsupportedAppVersionErrorUpdateBtnEvent
    ): State<*> {
        // Builds the store-redirect state with no payload and no reuse flag. The GoToStoreEvent
        // that follows resets to the previous address state.
        return stateMachine.buildState(State.builder(ForceUpdateGoToStoreState::class.java))
    }

    override fun onUnsupportedAppVersionCancelBtn(
        state: State<*>,
        event: UnsupportedAppVersionErrorCancelBtnEvent
    ): State<*> {
        // Cancelling the update resets to the previous address state, as GoToStoreEvent does.
        return resetToPreviousAddressState(state)
    }

    override fun onGoToStore(state: State<*>, event: GoToStoreEvent): State<*> {
        return resetToPreviousAddressState(state)
    }

    override fun onGetProposalAccountInactiveError(
        state: State<*>,
        event: GetProposalAccountInactiveErrorEvent
    ): State<*> {
        // The dialog is non-cancelable and offers cancel or contact. The positive and negative
        // handlers below decide where each button leads.
        val payload = payloadBuilder.extractPayload(state).setApiError(event.payload)
        payload.corePayload.alertDialogPayload = AlertDialogPayload.Builder().apply {
            // The message is read from the payload cast to AccountInactiveError; a null payload
            // gives a null message.
            setMessage((event.payload as AccountInactiveError?)?.message)
            setNegativeButton(R.string.cancel)
            setPositiveButton(R.string.contact_via)
            setCancelable(false)
        }.build()

        return stateMachine.buildState(State.builder(GetProposalAccountInactiveErrorState::class.java).setPayload(payload))
    }

    override fun onGetProposalAccountInactivePositiveBtn(
        state: State<*>,
        event: GetProposalAccountInactivePositiveBtnEvent
    ): State<*> {
        // Contacting support leaves the proposal flow for setAfterProposalStateClass. It uses an
        // idle payload built with resetPassengers false and passes false as the third buildState
        // argument.
        return buildState(setAfterProposalStateClass,
            buildIdleStatePayload(state, resetPassengers = false),
            false)
    }

    override fun onGetProposalAccountInactiveNegativeBtn(
        state: State<*>,
        event: GetProposalAccountInactiveNegativeBtnEvent
    ): State<*> {
        return resetToPreviousAddressState(state)
    }

    override fun onClickApiErrorDialogButton(
        state: State<*>,
        event: ClickApiErrorDialogButtonEvent
    ): State<*> {
        // Rebuilds the same state class with the API error cleared. extractPayload has also
        // cleared the dialog, so the same screen remains without either.
        return stateMachine.buildState(
            State.builder(state.javaClass).setPayload(payloadBuilder.extractPayload(state).setApiError(null))
        )
    }

    override fun onProposalResetToFirstIdleStateError(
        state: State<*>,
        event: ProposalResetToFirstIdleStateErrorEvent
    ): State<*> {
        // Resets to the previous address state.
        return resetToPreviousAddressState(state)
    }

    // Named payloadBuilder, so every payloadBuilder call in the handlers resolves to this
    // companion. It holds no state of its own.
    companion object payloadBuilder {
        fun extractPayload(state: State<*>): ProposalStatePayload {
            val payload: ProposalStatePayload
            // The current payload is reused only if all three checks pass: the state is a
            // ProposalState, it has a payload, and its declared payload class accepts
            // ProposalStatePayload. Any other state, such as one with a null payload, gets a fresh
            // empty payload.
            if (ProposalState::class.java.isAssignableFrom(state.javaClass) &&
                state.payload != null &&
                state.payloadClassType.isAssignableFrom(ProposalStatePayload::class.java)
            ) {
                // Clears the start-timer flag to null and rebook to false, so neither carries into
                // the next state. Handlers that need rebook set it again afterwards, as
                // onAcceptProposalRefusedErrorOkBtn does.
                payload = (state.payload as ProposalStatePayload)
                    .setIsStartProposalTimer(null)
                    .setIsRebook(false)
            } else {
                payload = ProposalStatePayload(CorePayload())
            }
            // Runs on both paths, so a dialog from the previous state never reaches the next one
            // unless the caller sets a new dialog.
            payload.corePayload.alertDialogPayload = null

            return payload
        }

        fun buildErrorPayload(state: State<*>, event: Event<out Exception>): ProposalStatePayload {
            // The API error is taken from the event payload, which may be null.
            val payload = extractPayload(state)
                .setApiError(event.payload)
            // The dialog has only a message and setCancelable(false), with no buttons set here.
            // The exception message is read null-safely, so a null payload gives a dialog with a
            // null message.
            payload.corePayload.alertDialogPayload = AlertDialogPayload.Builder().apply {
                setMessage(event.payload?.message)
                setCancelable(false)
            }.build()

            return payload
        }
    }

    fun getHandledEvents(): List<*> {
        // Both entry points delegate to ProposalEventRouter, which receives this handler instance
        // to list its event types.
        return ProposalEventRouter.handledEventTypes(this)
    }

    fun handleEvent(state: State<*>, event: Event<*>): State<*>? {
        // Returns whatever the router returns; the nullable return type allows it to produce no
        // state.
        return ProposalEventRouter.routeEvent(this, state, event)
    }
}
