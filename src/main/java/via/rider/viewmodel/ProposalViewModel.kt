/*
 * Runs the ride-proposal screen on top of a state machine whose current state is always some
 * ProposalState. Entering a state is handled in onStateChanged, which starts the matching request
 * through the repositories or shows a dialog. Each response or APIError is turned back into an
 * event and dispatched, so the machine, not this class, picks the next state. Dialog buttons reach
 * the machine through the confirm and exit lookup tables for the states listed as listening on
 * exit, and multi-leg screen results arrive through onActivityResult. The many get and is methods
 * compute visibilities, alphas and texts from the current state for data binding.
 */
package via.rider.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import java.util.Arrays
import kotlin.math.roundToLong
import maacom.saptco.R
import via.rider.RiderConsts
import via.rider.ViaRiderApplication
import via.rider.activities.EditCreditCardActivity
import via.rider.activities.PromoCodesActivity
import via.rider.activities.WebVerificationActivity
import via.rider.activities.multileg.MultiLegData
import via.rider.activities.support.SupportCenterActivity
import via.rider.adapters.proposals.ProposalsAdapter
import via.rider.analytics.EventTracker
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.components.SafeClickListener
import via.rider.components.components.ProposalViewNew
import via.rider.components.styles.ProposalStyle
import via.rider.dialog.dialogs.AlertDialogData
import via.rider.dialog.dialogs.AnnouncementDialog
import via.rider.dialog.dialogs.BusStationDialog
import via.rider.dialog.dialogs.BusStationDialogData
import via.rider.dialog.dialogs.VoucherAnnouncementDialog
import via.rider.eventbus.event.ClearProposalsEvent
import via.rider.eventbus.event.VoucherErrorEvent
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.payment.BillingType
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.frontend.entity.ride.ExpenseCodeDetails
import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.error.AccountInactiveError
import via.rider.frontend.error.AirportServiceInactive
import via.rider.frontend.error.AuthError
import via.rider.frontend.error.CantProposalSmallVanWithCommuterBenefitsError
import via.rider.frontend.error.CreditCardInvalid
import via.rider.frontend.error.DoubleBookingError
import via.rider.frontend.error.EmailVerificationError
import via.rider.frontend.error.NoAlternativeCreditCardError
import via.rider.frontend.error.OriginDestinationInDifferentAirports
import via.rider.frontend.error.OriginDestinationInSameAirport
import via.rider.frontend.error.OriginInvalid
import via.rider.frontend.error.PaymentError
import via.rider.frontend.error.PaymentMethodNotSupported
import via.rider.frontend.error.ProposalAcceptanceRefused
import via.rider.frontend.error.RideRequestRefused
import via.rider.frontend.error.RiderMissingCPFError
import via.rider.frontend.error.SubscriptionRequiredError
import via.rider.frontend.error.UnsupportedAppVersion
import via.rider.frontend.error.VoucherCodeError
import via.rider.frontend.request.ResendEmailVerificationRequest
import via.rider.frontend.request.WebVerificationDetailsRequest
import via.rider.frontend.response.AcceptProposalResponse
import via.rider.frontend.response.PriceBreakdownResponse
import via.rider.frontend.response.ProposalResponse
import via.rider.frontend.response.ResendEmailVerificationResponse
import via.rider.frontend.response.SendAppEventResponse
import via.rider.infra.entity.announcement.AnnouncementButtonAction
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ActivityUtil
import via.rider.infra.utils.ListUtils
import via.rider.infra.utils.LocaleUtils
import via.rider.model.BookingFlowStepsLoaderMode
import via.rider.model.MultiLegZoomType
import via.rider.model.PaymentVerificationRequest
import via.rider.model.ProposalListItem
import via.rider.model.ProposalZoomType
import via.rider.model.RecentExpenseCode
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.model.payments.PaymentRequest
import via.rider.repository.ExpenseCodesRepository
import via.rider.repository.RideScheduleRepository
import via.rider.repository.entities.ExpenseCodeEntity
import via.rider.statemachine.analytics.states.proposal.ProposalImpressionAnalytics
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.GoToStoreEvent
import via.rider.statemachine.events.proposal.ClickBusStationDialogButtonEvent
import via.rider.statemachine.events.proposal.ClickConfirmCancelProposalNegativeButtonEvent
import via.rider.statemachine.events.proposal.ClickConfirmCancelProposalPositiveButtonEvent
import via.rider.statemachine.events.proposal.ClickConfirmProposalButtonEvent
import via.rider.statemachine.events.proposal.ClickExpenseCodeDoneEvent
import via.rider.statemachine.events.proposal.ClickOnRequestProposalsAgainEvent
import via.rider.statemachine.events.proposal.ClickProposalAdapterItemEvent
import via.rider.statemachine.events.proposal.ClickProposalAdapterPricingBreakdownEvent
import via.rider.statemachine.events.proposal.ClickProposalExpiredNegativeButtonEvent
import via.rider.statemachine.events.proposal.ClickProposalExpiredPositiveButtonEvent
import via.rider.statemachine.events.proposal.ClickProposalPricingBreakdownBackBtnEvent
import via.rider.statemachine.events.proposal.ClickProposalTryAgainEvent
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginDestinationEvent
import via.rider.statemachine.events.proposal.ConfirmProposalEvent
import via.rider.statemachine.events.proposal.GetProposalResponseEvent
import via.rider.statemachine.events.proposal.OnConfirmCancelPrescheduledProposalStateExpiredEvent
import via.rider.statemachine.events.proposal.OnConfirmCancelProposalStateExpiredEvent
import via.rider.statemachine.events.proposal.OnMultiLegAcceptProposalEvent
import via.rider.statemachine.events.proposal.OnMultiLegCloseProposalEvent
import via.rider.statemachine.events.proposal.OnMultiLegClosedEvent
import via.rider.statemachine.events.proposal.OnMultiLegRequestProposalEvent
import via.rider.statemachine.events.proposal.OnMultiLegResetToDestinationEvent
import via.rider.statemachine.events.proposal.OnMultiModalProposalExpiredEvent
import via.rider.statemachine.events.proposal.OnProposalExpenseCodeStateExpiredEvent
import via.rider.statemachine.events.proposal.OnProposalExpiredEvent
import via.rider.statemachine.events.proposal.OnRequestingPaymentNonceProposalExpiredEvent
import via.rider.statemachine.events.proposal.OnTermsAndConditionsProposalExpiredEvent
import via.rider.statemachine.events.proposal.OnTimeSlotsProposalExpiredEvent
import via.rider.statemachine.events.proposal.ProposalAcceptedResponseEvent
import via.rider.statemachine.events.proposal.ProposalPricingBreakdownResponseEvent
import via.rider.statemachine.events.proposal.ProposalRequestSentEvent
import via.rider.statemachine.events.proposal.ProposalResponseProcessedEvent
import via.rider.statemachine.events.proposal.ProposalZoomTimerFinishedEvent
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
import via.rider.statemachine.events.proposal.error.AcceptProposalVoucherErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalAccountInactiveErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalAuthErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalEmailVerificationErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalResetDestinationErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalResetOriginErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalRideRefusedErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalSkipBillingAnnouncementErrorEvent
import via.rider.statemachine.events.proposal.error.GetProposalUnsupportedAppVersionEvent
import via.rider.statemachine.events.proposal.error.ProposalPricingBreakdownErrorEvent
import via.rider.statemachine.events.proposal.error.ProposalResetToFirstIdleStateErrorEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalDoubleBookingErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRefusedErrorCancelBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRefusedErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalRiderMissingCPFErrorPositiveBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalAccountInactiveNegativeBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalAccountInactivePositiveBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorDismissBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorResendEmailBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalEmailVerificationErrorResendEmailDoneEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalResetDestinationErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalResetOriginErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.GetProposalRideRefusedErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.PaymentNonceErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.ProposalPricingBreakdownErrorOkBtnEvent
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorCancelBtnEvent
import via.rider.statemachine.events.proposal.error.actions.UnsupportedAppVersionErrorUpdateBtnEvent
import via.rider.statemachine.events.proposal.preschedule.ClickEditScheduleEvent
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduledProposalExpiredNegativeButtonEvent
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduledProposalExpiredPositiveButtonEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduleMultiLegClosedEvent
import via.rider.statemachine.events.proposal.preschedule.OnPrescheduledProposalExpiredEvent
import via.rider.statemachine.payload.ExpenseCodeEntryPayload
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.ProposalCpfVerificationStatePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.ConfirmCancelProposalState
import via.rider.statemachine.states.ForceUpdateGoToStoreState
import via.rider.statemachine.states.interfaces.IMultilegProposalState
import via.rider.statemachine.states.proposal.BusStationDialogState
import via.rider.statemachine.states.proposal.MultilegProposalState
import via.rider.statemachine.states.proposal.OnDemandExtraPassengersState
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface
import via.rider.statemachine.states.proposal.ProcessingProposalResponseState
import via.rider.statemachine.states.proposal.ProposalExpenseCodeState
import via.rider.statemachine.states.proposal.ProposalExpiredState
import via.rider.statemachine.states.proposal.ProposalPricingBreakdownState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.ProposalsListState
import via.rider.statemachine.states.proposal.RequestingAcceptProposalState
import via.rider.statemachine.states.proposal.RequestingOnDemandExtraPassengersState
import via.rider.statemachine.states.proposal.RequestingPaymentNonceState
import via.rider.statemachine.states.proposal.RequestingProposalPricingBreakdownResponseState
import via.rider.statemachine.states.proposal.RequestingWebVerificationDetailsProposalState
import via.rider.statemachine.states.proposal.ShowTermsAndConditionsState
import via.rider.statemachine.states.proposal.TermsAndConditionsAcceptedState
import via.rider.statemachine.states.proposal.TermsAndConditionsRejectedState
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
import via.rider.statemachine.states.proposal.error.GetProposalBottomSheetErrorState
import via.rider.statemachine.states.proposal.error.GetProposalEmailVerificationErrorState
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
import via.rider.statemachine.states.proposal.error.ProposalPricingBreakdownUnavailableErrorState
import via.rider.statemachine.states.proposal.preschedule.ConfirmCancelPrescheduledProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleDetailsState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleMultilegProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.PrescheduledProposalExpiredState
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingExtraPassengersState
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsState
import via.rider.statemachine.states.proposal.preschedule.RequestingTravelReasonState
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState
import via.rider.statemachine.states.proposal.preschedule.error.AcceptPrescheduleProposalErrorState
import via.rider.statemachine.viewaction.ApiErrorAnnouncementAction
import via.rider.statemachine.viewaction.ApiErrorViewAction
import via.rider.statemachine.viewaction.IntentViewActionPayload
import via.rider.statemachine.viewaction.UnsupportedAppViewActionPayload
import via.rider.util.ClientInfoProvider
import via.rider.util.LatLngConverter
import via.smvvm.ViewAction
import via.smvvm.ViewModelHost
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener
import via.statemachine.utils.ActionCallback
import via.statemachine.utils.ObjectUtils

/**
 * Most getters read the current state through the inherited ifState… helpers and fall back to a
 * default when the state is of another type. Any method that reads state.payload directly assumes
 * a ProposalState payload is present. The view model is both the ViewModelHost that receives
 * listened-state exits and the ProposalActionsListener that builds the proposals adapter and
 * appends list items.
 */
class ProposalViewModel(application: Application) :
    ViaRiderStateMachineViewModel<ProposalState<*>>(application), ViewModelHost,
    ProposalActionsListener {
    /**
     * Used only while the current state is a PrescheduleState. Multi-leg actions and the
     * pre-schedule proposals adapter are forwarded to the view model held here. If the holder or
     * its value is null, onMultiLegAction fires the pre-schedule closed event, and
     * getProposalsAdapter returns null.
     */
    var prescheduleViewModelData: MutableLiveData<PrescheduleViewModel>? = null
    /**
     * Built by createProposalsAdapter and replaced on each call. getProposalsAdapter hands it out
     * only while the state is ProposalsListState. The pricing-breakdown click listener makes its
     * items clickable again through this field.
     */
    private var proposalsAdapter: ProposalsAdapter? = null
    /**
     * Created lazily by getExpenseCodes and replaced by every searchExpenseCodes call, so bindings
     * must read it again after notifyPropertiesChanged.
     */
    private var expenseCodesPagedList: LiveData<PagedList<ExpenseCodeEntity>>? = null
    /**
     * Milliseconds already spent on the current proposal's countdown. This class only reads it.
     * getTimeToExpirySeconds subtracts it, and the two progress-visibility getters treat 0 or less
     * as no time elapsed.
     */
    var timerElapsedMillis: Long = 0
    var viewActionData: MutableLiveData<ProposalMapViewModel>? = null

    /**
     * Returns true as soon as one proposal comes from the VIA, FLEX, VIA_EXPRESS or VIA_PRIVATE
     * supplier. When the state is not a ProposalState, the empty fallback list makes the answer
     * false. It decides whether the adapter footer is shown and whether appendExtraItems adds an
     * item.
     */
    private fun hasViaProposals(): Boolean {
        // The fallback list keeps the loop from touching a payload that only ProposalState
        // carries.
        val proposals = ifStateReturnOrElse(
            ProposalState::class.java,
            { castState -> castState.payload.proposalResponse.proposals },
            emptyList()
        )
        if (!ListUtils.isEmpty(proposals)) {
            for (proposal in proposals) {
                if (RideSupplier.VIA == proposal.rideSupplier || RideSupplier.FLEX == proposal.rideSupplier
                    || RideSupplier.VIA_EXPRESS == proposal.rideSupplier
                    || RideSupplier.VIA_PRIVATE == proposal.rideSupplier
                ) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Same scan as hasViaProposals, but it matches only PUBLIC_TRANSPORT proposals. A response of
     * only SHARED_TAXI proposals makes both methods false.
     */
    private fun hasPublicTransportProposals(): Boolean {
        val proposals = ifStateReturnOrElse(
            ProposalState::class.java,
            { castState -> castState.payload.proposalResponse.proposals },
            emptyList()
        )
        if (!ListUtils.isEmpty(proposals)) {
            for (proposal in proposals) {
                if (RideSupplier.PUBLIC_TRANSPORT == proposal.rideSupplier) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Sends the resend-verification request that backs the RESEND_EMAIL dialog button. Either
     * callback dispatches exactly one follow-up event, so the machine always leaves the resend
     * step. Success dispatches the resend-done event, and an error dispatches the dismiss event.
     */
    private fun requestResendVerificationEmail() {
        ResendEmailVerificationRequest(whoAmI, cityId, getClientDetails(),
            { response: ResendEmailVerificationResponse ->
                logger.error("requestResendVerificationEmail SUCCEED")
                // The account response or rider account may be absent. In that case only the
                // repository flag below is updated, and the new verification state from the
                // response is dropped.
                if (getRepositoryProvider().responseManager.getAccountResponse()?.riderAccount != null) {
                    getRepositoryProvider().responseManager.getAccountResponse()?.riderAccount
                        ?.emailVerificationState = response.emailVerificationState
                }
                // Marks the email as resent before the done event, so states entered after that
                // event already see the flag.
                getRepositoryProvider().emailVerificationRepository.setEmailResent(true)
                getStateMachine().dispatch(
                    Event.Builder(GetProposalEmailVerificationErrorResendEmailDoneEvent::class.java)
                )
            },
            { error: APIError ->
                logger.error("requestResendVerificationEmail onErrorResponse: ${error.message}")
                // The error dialog is requested before the dismiss event is dispatched, so the
                // user sees why the resend failed.
                doViewAction(ViewAction("show_error_dialog", error))
                getStateMachine().dispatch(
                    Event.Builder(GetProposalEmailVerificationErrorDismissBtnEvent::class.java)
                )
            }).send()
    }

    /**
     * Treats every billing type other than NONE as having a payment method. This includes a null
     * type when the account, balance or billing type cannot be resolved. So a missing account
     * response returns true, and the payment method view stays visible.
     */
    private fun hasPaymentMethod(): Boolean {
        val accountResponse = getRepositoryProvider().responseManager.getAccountResponse()
        // resolveOrNull turns a failure anywhere in the chain into null instead of throwing.
        val billingType = ObjectUtils.resolveOrNull {
            accountResponse?.riderAccount?.accountBalance?.billingType
        }
        return BillingType.NONE != billingType
    }

    /**
     * Runs when TermsAndConditionsAcceptedState is entered. Both the success and the error
     * callback end in continueAfterTermsAndConditions(true). Whether the app event is recorded
     * therefore never changes whether the proposal is accepted.
     */
    private fun sendAcceptTermsAndConditionsAppEventRequest(currentState: ProposalState<*>) {
        // withWhoAmI supplies the identity. The repository receives the whole current state so it
        // can build the request from the selected proposal.
        withWhoAmI { whoAmI ->
            getRepositoryProvider().proposalsRepository.executeAcceptTermsAndConditionsAppEvent(
                whoAmI,
                getClientDetails(),
                getRepositoryProvider().cityRepository.city.cityId,
                currentState,
                { response: SendAppEventResponse -> onAcceptTermsAndConditionsSuccess(response) },
                { error: APIError -> onAcceptTermsAndConditionsError(error) })
        }
    }

    /**
     * Only a preschedule payload with a validation response can disable editing. Every other
     * payload, or a missing response, leaves the edit-schedule button governed by
     * isPreschedulingAllowed alone.
     */
    private fun shouldDisableEditRide(state: ProposalState<*>): Boolean {
        val payload = state.payload
        if (payload is PrescheduleStatePayload) {
            val validatePrescheduledRideResponse = payload.validatePrescheduledRideResponse
            if (validatePrescheduledRideResponse != null) {
                return validatePrescheduledRideResponse.shouldDisableEditRideButton()
            }
        }
        return false
    }

    /**
     * Pre-scheduling must be enabled. On-demand booking must also not be blocked, unless the
     * timeslots offer both immediate and scheduled booking. For example, allowed with blocking on
     * and both types present gives true, and allowed with blocking on and only one type gives
     * false.
     */
    private fun isPreschedulingAllowed(): Boolean {
        val featureToggleRepository = getRepositoryProvider().featureToggleRepository
        val preschedulingTimeslotsRepository = getRepositoryProvider().preschedulingTimeslotsRepository
        return featureToggleRepository.allowPreschedulingRides()
                && (!featureToggleRepository.shouldBlockOnDemandBooking()
                || preschedulingTimeslotsRepository.containsBothImmediateAndScheduleBookingTypes())
    }

    /**
     * Logs one impression per proposal with its index in the response, so the order of the
     * proposals list is what analytics record. A missing AB variable or currency code is sent as
     * an empty string rather than skipping the event.
     */
    private fun trackProposalImpressions() {
        val doEtaAtProposalName =
            getRepositoryProvider().abTestingRepository.getABStringVariable("proposalDropoffETA") ?: ""
        val currencyCode: String = ObjectUtils.resolveOrNull {
            state.payload.proposalResponse.currencyCode
        } ?: ""
        // Safe calls make a missing payload or response log nothing.
        val proposals = state?.payload?.proposalResponse?.proposals
        if (proposals != null) {
            for (i in proposals.indices) {
                // Each impression also records whether a ride schedule exists, read from the
                // repository at logging time.
                EventTracker.getInstance(getApplication<Application>()).trackAnalyticsLog(
                    ProposalImpressionAnalytics(
                        proposals[i], i, currencyCode, doEtaAtProposalName, hasRideSchedule()
                    )
                )
            }
        }
    }

    /**
     * Maps an accept-proposal failure to the state-machine event for its error type. The first
     * matching branch wins, so an error of more than one listed type gets the earlier event.
     * Anything unlisted becomes AcceptProposalErrorEvent.
     */
    private fun onAcceptProposalError(e: Throwable) {
        val listenedUseCaseClass = when (e) {
            is AuthError -> AcceptProposalAuthErrorEvent::class.java
            is ProposalAcceptanceRefused -> AcceptProposalAcceptanceRefusedErrorEvent::class.java
            is VoucherCodeError -> AcceptProposalVoucherErrorEvent::class.java
            is CreditCardInvalid -> AcceptProposalCreditCardInvalidErrorEvent::class.java
            is PaymentMethodNotSupported -> AcceptProposalPaymentMethodNotSupportedErrorEvent::class.java
            is RiderMissingCPFError -> AcceptProposalRiderMissingCPFErrorEvent::class.java
            is RideRequestRefused -> AcceptProposalRefusedErrorEvent::class.java
            is DoubleBookingError -> AcceptProposalDoubleBookingErrorEvent::class.java
            is CantProposalSmallVanWithCommuterBenefitsError -> AcceptProposalCantProposalSmallVanWithCBErrorEvent::class.java
            is UnsupportedAppVersion -> AcceptProposalUnsupportedAppVersionEvent::class.java
            else -> AcceptProposalErrorEvent::class.java
        }

        // Clearing the shown proposals is posted on the event bus before the error event is
        // dispatched, so listeners drop the proposals before the error state is entered.
        getEventBus().post(ClearProposalsEvent())
        //statemachine fire event
        getStateMachine()
            .dispatch(
                Event.Builder(listenedUseCaseClass)
                    .setPayload(e)
            )
    }

    /**
     * Checks expiry first. An expired proposal dispatches the expired event whether the terms were
     * accepted or rejected. Otherwise acceptance dispatches ConfirmProposalEvent with the selected
     * proposal, and rejection dispatches nothing, leaving the machine in the rejected state.
     */
    private fun continueAfterTermsAndConditions(shouldAcceptProposal: Boolean) {
        if (state.payload.isProposalExpired) {
            getStateMachine().dispatch(
                Event.Builder(OnProposalExpiredEvent::class.java).setPayload(
                    state.payload.selectedProposalContainer
                )
            )
        } else if (shouldAcceptProposal) getStateMachine().dispatch(
            Event.Builder(
                ConfirmProposalEvent::class.java
            ).setPayload(
                state.payload.selectedProposalContainer
            )
        )
    }

    /**
     * Hands the accept response to the machine, which decides the next state.
     */
    private fun onAcceptProposalResponse(response: AcceptProposalResponse) {
        getStateMachine().dispatch(Event.Builder(ProposalAcceptedResponseEvent::class.java).setPayload(response))
    }

    /**
     * Logs at error level and then continues as if the terms event had succeeded.
     */
    private fun onAcceptTermsAndConditionsError(e: APIError) {
        logger.error("onAcceptTermsAndConditionsError SendAppEventRequest.OnErrorResponse APIError: ${e.javaClass} : ${e.message}")
        // A failed terms app event does not block the flow. It continues and accepts the
        // proposal.
        continueAfterTermsAndConditions(true)
    }

    /**
     * The response itself is not used; success and failure lead to the same next step.
     */
    private fun onAcceptTermsAndConditionsSuccess(response: SendAppEventResponse) {
        continueAfterTermsAndConditions(true)
    }

    /**
     * Auth failures go to the generic AuthErrorEvent through fireEventWithPayload. Every other
     * error becomes ProposalPricingBreakdownErrorEvent with the error as payload.
     */
    private fun onPricingBreakdownError(e: APIError) {
        if (e is AuthError) { //statemachine fire event
            fireEventWithPayload(AuthErrorEvent::class.java, e)
        } else {
            //statemachine fire event
            getStateMachine().dispatch(
                Event.Builder(ProposalPricingBreakdownErrorEvent::class.java)
                    .setPayload(e)
            )
        }
    }

    /**
     * Passes the price breakdown to the machine as the payload of its response event.
     */
    private fun onPricingBreakdownResponse(response: PriceBreakdownResponse) {
        getStateMachine().dispatch(
            Event.Builder(
                ProposalPricingBreakdownResponseEvent::class.java
            ).setPayload(response)
        )
    }

    /**
     * Maps a get-proposals failure to an event, checking branches top to bottom. Several error
     * types share one event. The two airport errors and NoAlternativeCreditCardError reset the
     * destination. AirportServiceInactive maps to GetProposalAuthErrorEvent.
     * EmailVerificationError and SubscriptionRequiredError both map to the email-verification
     * event. Unlisted errors become GetProposalErrorEvent.
     */
    private fun onProposalRequestError(e: Throwable) {
        var listenedUseCaseClass: Class<out Event<*>?>
        // isInstanceOfAny accepts several classes, so one branch can cover a group of error types.
        if (ObjectUtils.isInstanceOfAny(e, AuthError::class.java)) {
            listenedUseCaseClass = AuthErrorEvent::class.java
        } else if (ObjectUtils.isInstanceOfAny(
                e,
                OriginDestinationInSameAirport::class.java,
                OriginDestinationInDifferentAirports::class.java,
                NoAlternativeCreditCardError::class.java
            )
        ) {
            listenedUseCaseClass = GetProposalResetDestinationErrorEvent::class.java
        } else if (ObjectUtils.isInstanceOfAny(e, AirportServiceInactive::class.java)) {
            listenedUseCaseClass = GetProposalAuthErrorEvent::class.java
        } else if (ObjectUtils.isInstanceOfAny(e, OriginInvalid::class.java)) {
            listenedUseCaseClass = GetProposalResetOriginErrorEvent::class.java
        } else if (ObjectUtils.isInstanceOfAny(e, RideRequestRefused::class.java)) {
            listenedUseCaseClass = GetProposalRideRefusedErrorEvent::class.java
        } else if (ObjectUtils.isInstanceOfAny(e, EmailVerificationError::class.java)
            || ObjectUtils.isInstanceOfAny(e, SubscriptionRequiredError::class.java)
        ) {
            listenedUseCaseClass = GetProposalEmailVerificationErrorEvent::class.java
        } else if (ObjectUtils.isInstanceOfAny(e, CreditCardInvalid::class.java, PaymentError::class.java)) {
            listenedUseCaseClass = GetProposalSkipBillingAnnouncementErrorEvent::class.java
        } else if (ObjectUtils.isInstanceOfAny(e, UnsupportedAppVersion::class.java)) {
            listenedUseCaseClass = GetProposalUnsupportedAppVersionEvent::class.java
        } else if (ObjectUtils.isInstanceOfAny(e, AccountInactiveError::class.java)) {
            listenedUseCaseClass = GetProposalAccountInactiveErrorEvent::class.java
        } else {
            listenedUseCaseClass = GetProposalErrorEvent::class.java
        }

        //statemachine fire event
        getStateMachine()
            .dispatch(
                Event.Builder(listenedUseCaseClass)
                    .setPayload(e)
            )
    }

    /**
     * Dispatches the proposals first and tracks impressions afterwards, so
     * trackProposalImpressions reads whatever state the machine is in after handling the response
     * event.
     */
    private fun onProposalResponse(response: ProposalResponse) {
        //statemachine fire event
        getStateMachine()
            .dispatch(
                Event.Builder(
                    GetProposalResponseEvent::class.java
                )
                    .setPayload(response)
            )
        trackProposalImpressions()
    }

    /**
     * Returns the remaining lifetime in seconds, taking time already spent into account. For
     * example, a timeToExpiry of 60 with 15000 ms elapsed gives (60000 − 15000) / 1000 = 45. If no
     * time has elapsed or the value is 0 or less, the raw value is returned truncated by toLong,
     * so 59.6 gives 59. A null timeToExpiry gives null.
     */
    private fun getTimeToExpirySeconds(proposalContainer: ProposalContainer): Long? {
        val timeToExpiry = proposalContainer.proposal.timeToExpiry
        var seconds: Long? = timeToExpiry?.toLong()
        val currentTimeToExpiry: Number? = proposalContainer.proposal.timeToExpiry
        if (currentTimeToExpiry != null) {
            val value = currentTimeToExpiry.toDouble()
            // subtract the time that already passed on the proposal timer
            if (value > 0.0 && timerElapsedMillis > 0L) {
                // Rounds before scaling, so 59.6 with 15000 ms elapsed becomes (60000 − 15000) /
                // 1000 = 45. Integer division drops any leftover milliseconds.
                seconds = (value.roundToLong() * 1000L - timerElapsedMillis) / 1000L
            }
        }
        return seconds
    }

    /**
     * Translates a multi-leg result key into its event. Each known key fires with payload true,
     * and any other string fires OnMultiLegClosedEvent with false.
     */
    private fun dispatchMultiLegAction(multiLegClickedAction: String) {
        when (multiLegClickedAction) {
            "ACCEPT_PROPOSALS" -> fireEventWithPayload(OnMultiLegAcceptProposalEvent::class.java, true)
            "RESET_TO_DROPOFF" -> fireEventWithPayload(OnMultiLegResetToDestinationEvent::class.java, true)
            "CLOSE_PROPOSALS" -> fireEventWithPayload(OnMultiLegCloseProposalEvent::class.java, true)
            "REQUEST_PROPOSALS_AGAIN" -> fireEventWithPayload(OnMultiLegRequestProposalEvent::class.java, true)
            else -> fireEventWithPayload(OnMultiLegClosedEvent::class.java, false)
        }
    }

    /**
     * Checks the schedule through the repository provider. getConfirmButtonText reads the schedule
     * through RideScheduleRepository.getInstance() instead.
     */
    private fun hasRideSchedule(): Boolean {
        return getRepositoryProvider().rideScheduleRepository.rideSchedule != null
    }

    /**
     * Passes city, client details, concession response and AB values along with the requesting
     * state. The two callbacks route the result to onProposalResponse or onProposalRequestError.
     */
    internal fun requestProposals(whoAmI: WhoAmI, requestingProposalState: RequestingProposalState<*>) {
        getRepositoryProvider().proposalsRepository.requestProposals(
            whoAmI,
            ClientInfoProvider(getApplication<Application>()).getClientDetails(),
            getRepositoryProvider().cityRepository.city.cityId,
            requestingProposalState,
            getRepositoryProvider().concessionPlusOneResponseManager.getCurrentResponse(),
            getRepositoryProvider().abTestingRepository.abValuesMap,
            { response: ProposalResponse -> onProposalResponse(response) },
            { error: APIError -> onProposalRequestError(error) })
        // ProposalRequestSentEvent is dispatched as soon as the request is handed to the
        // repository. It does not wait for either callback, so the machine can move into its
        // waiting state while the request is pending.
        getStateMachine().dispatch(Event.Builder(ProposalRequestSentEvent::class.java))
    }

    /**
     * Called when RequestingAcceptProposalState is entered. The repository builds the request from
     * the given state, and the outcome comes back as either a ProposalAcceptedResponseEvent or an
     * error event chosen by onAcceptProposalError.
     */
    fun sendAcceptProposalRequest(currentState: ProposalState<*>) {
        withWhoAmI { whoAmI ->
            getRepositoryProvider().proposalsRepository.executeAcceptProposal(
                whoAmI,
                getClientDetails(),
                getRepositoryProvider().cityRepository.city.cityId,
                currentState,
                { response: AcceptProposalResponse -> onAcceptProposalResponse(response) },
                { error: APIError -> onAcceptProposalError(error) })
        }
    }

    /**
     * Pushes the pickup and drop-off addresses and coordinates to the analytics context before
     * sending, so analytics from the request carry the current addresses. Missing addresses are
     * passed as null.
     */
    fun sendProposalRequest(requestingProposalState: RequestingProposalState<*>) {
        val fromAnalyticsContext = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        fromAnalyticsContext.setPickupDropoffAddresses(
            requestingProposalState.payload.originAddress?.proposalAddress,
            requestingProposalState.payload.destinationAddress?.proposalAddress,
            LatLngConverter.toGoogleLatLng(requestingProposalState.payload.originLatLng),
            LatLngConverter.toGoogleLatLng(requestingProposalState.payload.destinationLatLng)
        )
        fromAnalyticsContext.pushToAnalyticsContext()
        withWhoAmI { whoAmI -> requestProposals(whoAmI, requestingProposalState) }
    }

    /**
     * Full alpha only when a proposal is selected in one of the listed list or breakdown states,
     * excluding the immediate-accept state given in the second list. Every other state dims the
     * confirm button.
     */
    fun getConfirmButtonAlpha(): Float {
        return ifStateOfAnyAndIsNotReturnOrElse(
            Arrays.asList(
                ProposalsListState::class.java, PrescheduleProposalsListState::class.java,
                RequestingProposalPricingBreakdownResponseState::class.java,
                ProposalPricingBreakdownState::class.java,
                RequestingAcceptPrescheduleProposalState::class.java
            ),
            ArrayList<Class<*>>().apply {
                add(RequestingImmediateAcceptPrescheduleProposalState::class.java)
            },
            { castState ->
                if (castState.payload.selectedProposalContainer != null) {
                    RiderConsts.FULL_ALPHA
                } else {
                    RiderConsts.DISABLED_BUTTON_ALPHA
                }
            },
            RiderConsts.DISABLED_BUTTON_ALPHA
        )
    }

    /**
     * Chooses the confirm label from the selected proposal's supplier and flags. For example, VIA
     * or FLEX with booking confirmation gives the shared label, and SHARED_TAXI gives the taxi
     * label. VIA without confirmation gives the prebooked label when a ride schedule exists and
     * the plain label otherwise. Public-transport or multi-leg proposals use their call-to-action
     * text, or "show route" when that text is empty. With no selection, or outside the list
     * states, the text is "confirm proposal".
     */
    fun getConfirmButtonText(): String {
        return ifStateOfAnyReturnOrElse(
            listOf(ProposalsListState::class.java, PrescheduleProposalsListState::class.java),
            { castState ->
                val selectedProposalContainer = castState.payload.selectedProposalContainer
                if (selectedProposalContainer != null) {
                    val shouldShowBookingConfirmation =
                        selectedProposalContainer.proposal.rideInfo.shouldShowBookingConfirmation
                    val rideSupplier = selectedProposalContainer.rideSupplier
                    if (shouldShowBookingConfirmation
                        && (rideSupplier == RideSupplier.VIA || rideSupplier == RideSupplier.FLEX)
                    ) {
                        ViaRiderApplication.getInstance().localizedResources.getString(
                            ProposalStyle.ConfirmProposalButtonStyle.VIA_SHARED_PROPOSAL.textId
                        )
                    } else if (rideSupplier == RideSupplier.SHARED_TAXI) {
                        ViaRiderApplication.getInstance().localizedResources.getString(
                            ProposalStyle.ConfirmProposalButtonStyle.SHARED_TAXI_PROPOSAL.textId
                        )
                    } else if (rideSupplier != RideSupplier.PUBLIC_TRANSPORT
                        && "multi_leg_public_transportation" != selectedProposalContainer.proposal.proposalType
                        && "multi_providers" != selectedProposalContainer.proposal.proposalType
                    ) {
                        if (!shouldShowBookingConfirmation && (rideSupplier == RideSupplier.VIA
                                    || rideSupplier == RideSupplier.VIA_PRIVATE || rideSupplier == RideSupplier.FLEX)
                        ) {
                            if (RideScheduleRepository.getInstance().rideSchedule == null) {
                                ViaRiderApplication.getInstance().localizedResources.getString(
                                    ProposalStyle.ConfirmProposalButtonStyle.VIA_PROPOSAL.textId
                                )
                            } else {
                                ViaRiderApplication.getInstance().localizedResources.getString(
                                    ProposalStyle.ConfirmProposalButtonStyle.PREBOOKED_PROPOSAL.textId
                                )
                            }
                        } else {
                            ViaRiderApplication.getInstance().localizedResources.getString(
                                ProposalStyle.ConfirmProposalButtonStyle.VIA_PROPOSAL.textId
                            )
                        }
                    } else if (!TextUtils.isEmpty(selectedProposalContainer.callToActionButtonText)) {
                        selectedProposalContainer.callToActionButtonText.orEmpty()
                    } else {
                        ViaRiderApplication.getInstance().localizedResources.getString(R.string.show_route)
                    }
                } else {
                    ViaRiderApplication.getInstance().localizedResources.getString(R.string.confirm_proposal)
                }
            },
            ViaRiderApplication.getInstance().localizedResources.getString(R.string.confirm_proposal)
        )
    }

    /**
     * Visible in the listed loading and list states, excluding the immediate-accept and
     * bottom-sheet-error states. A state implementing OptionalSpinnerStateInterface is visible
     * only while it is in spinner mode.
     */
    fun getSpinnerVisibility(): Int {
        return ifStateOfAnyAndIsNotReturnOrElse(
            listOf(
                ProposalsListState::class.java,
                RequestingProposalState::class.java,
                RequestingProposalPricingBreakdownResponseState::class.java,
                ProposalPricingBreakdownState::class.java,
                PrescheduleProposalsListState::class.java,
                RequestingAcceptProposalState::class.java,
                RequestingAcceptPrescheduleProposalState::class.java,
                RequestingWebVerificationDetailsProposalState::class.java
            ),
            ArrayList<Class<*>>().apply {
                add(RequestingImmediateAcceptPrescheduleProposalState::class.java)
                add(GetProposalShowBottomSheetErrorState::class.java)
            },
            { castState ->
                if (castState is OptionalSpinnerStateInterface) {
                    if (!castState.isSpinnerMode) View.GONE else View.VISIBLE
                } else {
                    View.VISIBLE
                }
            },
            View.GONE
        )
    }

    /**
     * Null when the state has no proposal response or the response carries no expense code
     * details.
     */
    fun getExpenseCodeDetails(): ExpenseCodeDetails? {
        return ObjectUtils.resolveOrNull { state.payload.proposalResponse.expenseCodeDetails }
    }

    /**
     * Creates the unfiltered paged list on first access, through searchExpenseCodes(null), and
     * then returns the cached one.
     */
    fun getExpenseCodes(): LiveData<PagedList<ExpenseCodeEntity>>? {
        if (expenseCodesPagedList == null) {
            searchExpenseCodes(null)
        }
        return expenseCodesPagedList
    }

    /**
     * Builds the bus-station dialog from the selected proposal's public transport info and pickup
     * description, and sends it as a view action. It expects a selected proposal in the payload,
     * and a missing pickup location only leaves the name null.
     */
    fun showBusStationDialog() {
        val selectedProposalContainer = state.payload.selectedProposalContainer
        val publicTransportInfo = selectedProposalContainer.proposal.rideInfo
            .publicTransportInfo
        val pickup = selectedProposalContainer.proposal.rideInfo
            .pickup
        val locationName = pickup?.location?.description

        // Confirming and dismissing dispatch the same event, so the machine leaves
        // BusStationDialogState the same way either way.
        val listener = object : BusStationDialog.Listener {
            override fun onConfirmClicked() {
                getStateMachine().dispatch(
                    Event.Builder(
                        ClickBusStationDialogButtonEvent::class.java
                    )
                )
            }

            override fun onDismissed() {
                getStateMachine().dispatch(
                    Event.Builder(
                        ClickBusStationDialogButtonEvent::class.java
                    )
                )
            }
        }
        val busStationDialogData = BusStationDialogData(publicTransportInfo, locationName, listener)
        doViewAction(ViewAction("show_api_error_action", BusStationDialog.newInstance(busStationDialogData)))
    }

    /**
     * Shows the expense-code entry only while the state is ProposalExpenseCodeState.
     */
    fun getExpenseCodeVisibility(): Int {
        return ifStateReturnOrElse(ProposalExpenseCodeState::class.java, { _ -> View.VISIBLE }, View.GONE)
    }

    /**
     * Casts the payload error to EmailVerificationError for its announcement, so it expects that
     * error type in the state. Dismissing dispatches the dismiss event, RESEND_EMAIL starts the
     * resend flow, and OPEN_MAIL only asks the view to open an email app, leaving the state
     * unchanged.
     */
    fun showEmailVerificationErrorDialog(newState: GetProposalEmailVerificationErrorState<*>) {
        val dialogBuilder = AnnouncementDialog.newBuilder()
        val apiError =
            newState.payload.apiError

        dialogBuilder.setAnnouncement((apiError as EmailVerificationError).announcement)
        dialogBuilder.setOnDismissListener { _: View? ->
            getStateMachine().dispatch(
                Event.Builder(GetProposalEmailVerificationErrorDismissBtnEvent::class.java)
            )
        }
        dialogBuilder.setOnActionListener { action: AnnouncementButtonAction ->
            if (AnnouncementButtonAction.RESEND_EMAIL == action) {
                // The resend-button event is dispatched before the request is sent, so the machine
                // is already in its resend step when the request's done or dismiss event arrives.
                getStateMachine().dispatch(
                    Event.Builder(GetProposalEmailVerificationErrorResendEmailBtnEvent::class.java)
                )
                requestResendVerificationEmail()
            } else if (AnnouncementButtonAction.OPEN_MAIL == action) {
                doViewAction(ViewAction("open_external_email_app"))
            }
        }

        val dialogData = dialogBuilder.build()
        doViewAction(ViewAction("show_announcement_dialog_action", dialogData))
    }

    /**
     * Visible for any state implementing IMultilegProposalState, whatever its concrete class.
     */
    fun getMultiLegVisibility(): Int {
        return ifInterfaceReturnOrElse(
            IMultilegProposalState::class.java,
            { _ -> View.VISIBLE },
            View.GONE
        )
    }

    /**
     * Falls back to LOCATION when the payload or its zoom type cannot be resolved.
     */
    fun getMultiLegZoomType(): MultiLegZoomType {
        return ObjectUtils.resolveOrElse({ state.payload.multiLegZoomType }, MultiLegZoomType.LOCATION)
    }

    /**
     * Blank in the listed requesting states, where the button waits on a load, and "next" in every
     * other state.
     */
    fun getNextButtonText(): String {
        return ifStateOfAnyReturnOrElse(
            listOf(
                RequestingTimeslotsMethodsState::class.java, RequestingTravelReasonState::class.java,
                RequestingExtraPassengersState::class.java, RequestingOnDemandExtraPassengersState::class.java
            ),
            { _ -> "" },
            ViaRiderApplication.getInstance().localizedResources.getString(R.string.next)
        )
    }

    /**
     * Visible in the listed extra-passenger, travel-reason and details states. In
     * RequestingTimeslotsMethodsState it is hidden only while the schedule skeleton loader is
     * showing. Any other state hides it.
     */
    fun getNextButtonVisibility(): Int {
        return ifStateOfAnyReturnOrElse(
            Arrays.asList(
                RequestingExtraPassengersState::class.java, PrescheduleExtraPassengersState::class.java,
                OnDemandExtraPassengersState::class.java, RequestingTravelReasonState::class.java,
                PrescheduleDetailsState::class.java
            ),
            { _ -> View.VISIBLE },
            ifStateReturnOrElse(
                RequestingTimeslotsMethodsState::class.java,
                { castState ->
                    if (BookingFlowStepsLoaderMode.SCHEDULE_SKELETON == castState.payload.bookingFlowStepsLoaderMode) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                },
                View.GONE
            )
        )
    }

    /**
     * Schedules ProposalZoomTimerFinishedEvent on the main thread after the response's zoom time.
     * For example, 5 seconds gives a 5000 ms delay, and an unresolvable value gives 0 ms. The
     * state is checked again when the runnable fires, so reaching a PrescheduleState in the
     * meantime cancels the dispatch.
     */
    fun startZoomTimer() {
        val runnable = Runnable {
            //this should NOT be a preschedule scenario (user is not in the middle of prescheduling a ride)
            if (state !is PrescheduleState<*>) {
                getStateMachine().dispatch(Event.Builder(ProposalZoomTimerFinishedEvent::class.java))
            }
        }
        val delayMillis = ObjectUtils.resolveOrElse(
            { state.payload.proposalResponse.zoomTimeInSeconds * 1000L },
            0L
        )
        ActivityUtil.scheduleOnMainThread(runnable, delayMillis)
    }

    /**
     * Shows the immediate-accept progress only in
     * RequestingImmediateAcceptPrescheduleProposalState.
     */
    fun getImmediateAcceptProgressVisibility(): Int {
        return ifStateReturnOrElse(
            RequestingImmediateAcceptPrescheduleProposalState::class.java,
            { _ -> View.VISIBLE },
            View.GONE
        )
    }

    fun getPricingBreakdownVisibility(): Int {
        return ifStateReturnOrElse(ProposalPricingBreakdownState::class.java, { _ -> View.VISIBLE }, View.GONE)
    }

    /**
     * The payload is the selection from getSelectedProposalContainer, which is null outside the
     * list and breakdown states. The view argument is only for click bindings.
     */
    fun onConfirmProposalClicked(view: View? = null) {
        getStateMachine().dispatch(
            Event.Builder(
                ClickConfirmProposalButtonEvent::class.java
            ).setPayload(getSelectedProposalContainer())
        )
    }

    fun zoomOnMultiLegFirstStop() {
        doViewAction(ViewAction("zoom_on_multi_first_stop_and_location", null))
    }

    /**
     * Hidden only when both the payment method view and the edit-schedule button are hidden. One
     * visible child keeps the container.
     */
    fun getPaymentAndScheduleContainerVisibility(): Int {
        return if (getPaymentMethodViewVisibility() != View.VISIBLE
            && getEditScheduleButtonVisibility() != View.VISIBLE
        ) View.GONE else View.VISIBLE
    }

    fun zoomOnMultiLegRoute() {
        doViewAction(ViewAction("zoom_on_multi_leg_route_and_location_on_map", null))
    }

    /**
     * In the listed list, request and error states, excluding the immediate-accept state, the view
     * shows only when hasPaymentMethod is true.
     */
    fun getPaymentMethodViewVisibility(): Int {
        return ifStateOfAnyAndIsNotReturnOrElse(
            listOf(
                ProposalsListState::class.java, RequestingProposalState::class.java,
                RequestingAcceptPrescheduleProposalState::class.java, PrescheduleProposalsListState::class.java,
                GetProposalBottomSheetErrorState::class.java,
                RequestingProposalPricingBreakdownResponseState::class.java,
                GetProposalShowBottomSheetErrorState::class.java,
                RequestingWebVerificationDetailsProposalState::class.java,
                RequestingValidatePrescheduledRideState::class.java
            ),
            ArrayList<Class<*>>().apply {
                add(RequestingImmediateAcceptPrescheduleProposalState::class.java)
            },
            { _ -> if (hasPaymentMethod()) View.VISIBLE else View.GONE },
            View.GONE
        )
    }

    fun onEditScheduleClicked(view: View?) {
        fireEvent(ClickEditScheduleEvent::class.java)
    }

    /**
     * The message comes from the bottom-sheet error state's API error. It is empty in any other
     * state or when the error or its message is null.
     */
    fun getErrorMessage(): String {
        return ifStateReturnOrElse(
            GetProposalShowBottomSheetErrorState::class.java,
            { castState -> castState.payload.apiError?.message ?: "" },
            ""
        )
    }

    /**
     * Stores the code only when both code and title are non-blank. It also records it as the
     * recent code for this origin and destination, or saves null when either point is missing. The
     * done event is always dispatched with whatever code and title were given, including blank
     * ones.
     */
    fun onExpenseCodeDone(code: String?, title: String?) {
        val originLatLng = state.payload.originLatLng
        val destinationLatLng = state.payload.destinationLatLng
        if (!code.isNullOrBlank() && !title.isNullOrBlank()) {
            ExpenseCodesRepository().insertOrReplaceExpenseCode(code)
            if (originLatLng != null && destinationLatLng != null) {
                getRepositoryProvider().recentExpenseCodeRepository.save(
                    RecentExpenseCode(
                        originLatLng.googleStyleLatLng, destinationLatLng.googleStyleLatLng, code,
                        title
                    )
                )
            } else {
                getRepositoryProvider().recentExpenseCodeRepository.save(null)
            }
        }

        getStateMachine().dispatch(
            Event.Builder(ClickExpenseCodeDoneEvent::class.java)
                .setPayload(ExpenseCodeEntryPayload(code, title))
        )
    }

    fun getErrorBottomSheetVisibility(): Int {
        return ifStateReturnOrElse(
            GetProposalShowBottomSheetErrorState::class.java,
            { _ -> View.VISIBLE },
            View.GONE
        )
    }

    fun searchExpenseCodes(query: String?) {
        // A new repository instance runs each query. A null query is what getExpenseCodes uses for
        // the initial list.
        expenseCodesPagedList = ExpenseCodesRepository().getPagedResult(query)
        // Tells bindings to read getExpenseCodes again, since the field now holds a new LiveData.
        notifyPropertiesChanged()
    }

    /**
     * Maps a listened dialog state to the event fired when the user backs out of it. It compares
     * exact classes, so a subclass of a listed state gets null. The small-van error maps to its
     * multiple-proposals event on exit and to the single-proposal event on confirm.
     */
    override fun getListenedStateExitUseCaseForState(fromState: State<*>): Class<out Event<*>>? {
        return if (fromState.javaClass == ConfirmCancelProposalState::class.java
            || fromState.javaClass == ConfirmCancelPrescheduledProposalState::class.java
        ) {
            ClickConfirmCancelProposalNegativeButtonEvent::class.java
        } else if (fromState.javaClass == ProposalExpiredState::class.java) {
            ClickProposalExpiredNegativeButtonEvent::class.java
        } else if (fromState.javaClass == AcceptProposalRefusedErrorState::class.java) {
            AcceptProposalRefusedErrorCancelBtnEvent::class.java
        } else if (fromState.javaClass == AcceptProposalUnableSmallVanWithCbErrorState::class.java
        ) {
            AcceptProposalCantProposalSmallVanWithCBErrorMultipleProposalsOkBtnEvent::class.java
        } else if (fromState.javaClass == GetProposalAccountInactiveErrorState::class.java
        ) {
            GetProposalAccountInactiveNegativeBtnEvent::class.java
        } else if (fromState.javaClass == AcceptProposalAcceptanceRefusedErrorState::class.java) {
            AcceptProposalAcceptanceRefusedErrorNegativeBtnEvent::class.java
        } else if (fromState.javaClass == PrescheduledProposalExpiredState::class.java) {
            ClickPrescheduledProposalExpiredNegativeButtonEvent::class.java
        } else {
            null
        }
    }

    /**
     * Hides the main view while help and support actions are visible, and otherwise uses the
     * state's own visibility. States other than ProposalState hide it.
     */
    fun getProposalMainViewVisibility(): Int {
        val visibility = ifStateReturnOrElse(
            ProposalState::class.java,
            { castState ->
                if (castState.payload.corePayload.isHelpSupportActionsVisible) View.GONE else castState.visibility
            },
            View.GONE
        )
        val stateClass = state?.javaClass
        logger.debug("getProposalMainViewVisibility visible: ${visibility != null && visibility == View.VISIBLE}state: $stateClass")
        return visibility
    }

    /**
     * Routes a multi-leg result key. In a PrescheduleState the key goes to the pre-schedule view
     * model. Otherwise dispatchMultiLegAction handles it. A null key fires the matching closed
     * event with false.
     */
    fun onMultiLegAction(multiLegClickedAction: String? = null) {
        if (state is PrescheduleState<*>) {
            multiLegClickedAction?.let {
                // If the holder or its value is null, the let yields null and the elvis below
                // fires the closed event even though a key was given.
                prescheduleViewModelData?.value?.handleProposalAction(it)
            } ?: fireEventWithPayload(OnPrescheduleMultiLegClosedEvent::class.java, false)
        } else {
            multiLegClickedAction?.let {
                dispatchMultiLegAction(it)
            } ?: fireEventWithPayload(OnMultiLegClosedEvent::class.java, false)
        }
    }

    /**
     * Passes the processed proposal, possibly null, to the machine.
     */
    override fun onProposalProcessed(proposalContainer: ProposalContainer?) {
        getStateMachine().dispatch(
            Event.Builder(ProposalResponseProcessedEvent::class.java).setPayload(proposalContainer)
        )
    }

    /**
     * Stops the timer when the selected proposal's expiry is 0 or less and the state asks to start
     * it. For example, timeToExpiry 0 with START gives STOP. An unresolvable expiry counts as 1.0,
     * so the state's own action is kept.
     */
    fun getProposalTimerAction(): ProposalViewNew.ProposalTimerAction {
        return ifStateReturnOrElse(
            ProposalState::class.java,
            { castState ->
                val proposalTimerAction = castState.proposalTimerAction
                val timerTime: Double = ObjectUtils.resolveOrElse(
                    { castState.payload.selectedProposalContainer.proposal.timeToExpiry },
                    1.0
                )
                if (timerTime <= 0.0 && proposalTimerAction == ProposalViewNew.ProposalTimerAction.START) {
                    ProposalViewNew.ProposalTimerAction.STOP
                } else {
                    castState.proposalTimerAction
                }
            },
            ProposalViewNew.ProposalTimerAction.STOP
        )
    }

    /**
     * Falls back to ORIGIN_DESTINATION when no zoom type can be read.
     */
    fun getProposalZoomType(): ProposalZoomType {
        return ObjectUtils.resolveOrElse({ state.payload.proposalZoomType }, ProposalZoomType.ORIGIN_DESTINATION)
    }

    /**
     * Rebuilds the adapter for the given items. The footer is shown only when showFooter is true
     * and no VIA-family proposal exists.
     */
    override fun createProposalsAdapter(context: Context, items: List<ProposalListItem>, showFooter: Boolean) {
        val listener = object : ProposalsAdapter.Listener {
            // Item clicks only fire the event; selection itself is changed by the machine.
            override fun onProposalClicked(proposal: ProposalContainer, position: Int) {
                fireEventWithPayload(ClickProposalAdapterItemEvent::class.java, proposal)
            }

            override fun onPricingBreakdownClicked(proposal: ProposalContainer, position: Int) {
                fireEventWithPayload(ClickProposalAdapterPricingBreakdownEvent::class.java, proposal)
                // Items are made clickable again after a breakdown click, so the list stays usable
                // when the breakdown closes.
                proposalsAdapter?.setItemsClickable(true)
            }

            override fun onConfirmClicked(proposal: ProposalContainer) {
                onConfirmProposalClicked()
            }

            override fun onRequestProposalsAgainClicked() {
                fireEvent(ClickOnRequestProposalsAgainEvent::class.java)
            }
        }
        // apply makes items clickable as soon as the adapter is stored.
        proposalsAdapter = ProposalsAdapter(context, items, listener, !hasViaProposals() && showFooter, 3, false).apply {
            setItemsClickable(true)
        }
    }

    /**
     * Returns this view model's adapter in ProposalsListState, the pre-schedule view model's
     * adapter in PrescheduleProposalsListState, and null in any other state.
     */
    fun getProposalsAdapter(): ProposalsAdapter? {
        return ifStateReturnOrElse(
            ProposalsListState::class.java,
            { _ -> proposalsAdapter },
            ifStateReturnOrElse(
                PrescheduleProposalsListState::class.java,
                { _ -> prescheduleViewModelData?.value?.getProposalsAdapter() },
                null
            )
        )
    }

    /** The visibility of the proposals pre-scheduling strip, which this screen keeps hidden. */
    fun getConstantGone(): Int = View.GONE

    /**
     * Visible in the two list states and while a pre-scheduled accept is requested, excluding the
     * immediate-accept state.
     */
    fun getProposalsListVisibility(): Int {
        return ifStateOfAnyAndIsNotReturnOrElse(
            Arrays.asList(
                PrescheduleProposalsListState::class.java,
                RequestingAcceptPrescheduleProposalState::class.java, ProposalsListState::class.java
            ),
            ArrayList<Class<*>>().apply {
                add(RequestingImmediateAcceptPrescheduleProposalState::class.java)
            },
            { _ -> View.VISIBLE },
            View.GONE
        )
    }

    /**
     * Called when the proposal countdown ends. It dispatches one expiry event chosen by the
     * current state. The first matching branch wins, and most branches dispatch only if the
     * payload is not already expired, so the same expiry is not reported twice. States not covered
     * dispatch nothing.
     */
    fun onProposalExpired() {
        when {
            getStateMachine().isStateInstanceOf(PrescheduleTimeslotsState::class.java)
                    || getStateMachine().isStateInstanceOf(RequestingTimeslotsState::class.java) -> {
                if (!state.payload.isProposalExpired) {
                    getStateMachine().dispatch(
                        Event.Builder(OnTimeSlotsProposalExpiredEvent::class.java)
                            .setPayload(state.payload.selectedProposalContainer)
                    )
                }
            }
            getStateMachine().isStateInstanceOf(ConfirmCancelPrescheduledProposalState::class.java) -> {
                if (!state.payload.isProposalExpired) {
                    getStateMachine().dispatch(
                        Event.Builder(OnConfirmCancelPrescheduledProposalStateExpiredEvent::class.java)
                            .setPayload(state.payload.selectedProposalContainer)
                    )
                }
            }
            getStateMachine().isStateInstanceOf(MultilegProposalState::class.java)
                    || getStateMachine().isStateInstanceOf(PrescheduleMultilegProposalState::class.java) -> {
                if (!state.payload.isProposalExpired) {
                    getStateMachine().dispatch(
                        Event.Builder(OnMultiModalProposalExpiredEvent::class.java)
                            .setPayload(state.payload.selectedProposalContainer)
                    )
                }
            }
            getStateMachine().isStateInstanceOf(ShowTermsAndConditionsState::class.java)
                    || getStateMachine().isStateInstanceOf(TermsAndConditionsAcceptedState::class.java) -> {
                if (!state.payload.isProposalExpired) {
                    getStateMachine().dispatch(
                        Event.Builder(OnTermsAndConditionsProposalExpiredEvent::class.java)
                            .setPayload(state.payload.selectedProposalContainer)
                    )
                }
            }
            getStateMachine().isStateInstanceOf(RequestingPaymentNonceState::class.java) -> {
                if (!state.payload.isProposalExpired) {
                    getStateMachine().dispatch(
                        Event.Builder(OnRequestingPaymentNonceProposalExpiredEvent::class.java)
                            .setPayload(state.payload.selectedProposalContainer)
                    )
                }
            }
            getStateMachine().isStateInstanceOf(ProposalExpenseCodeState::class.java) -> {
                if (!state.payload.isProposalExpired) {
                    getStateMachine().dispatch(
                        Event.Builder(OnProposalExpenseCodeStateExpiredEvent::class.java)
                            .setPayload(state.payload.selectedProposalContainer)
                    )
                }
            }
            getStateMachine().isStateInstanceOf(ConfirmCancelProposalState::class.java) -> {
                if (!state.payload.isProposalExpired) {
                    getStateMachine().dispatch(
                        Event.Builder(OnConfirmCancelProposalStateExpiredEvent::class.java)
                            .setPayload(state.payload.selectedProposalContainer)
                    )
                }
            }
            (getStateMachine().isStateInstanceOf(ProposalsListState::class.java)
                    && !getStateMachine().isStateInstanceOf(MultilegProposalState::class.java)
                    || getStateMachine().isStateInstanceOf(ProposalPricingBreakdownState::class.java)
                    || getStateMachine().isStateInstanceOf(RequestingProposalPricingBreakdownResponseState::class.java)
                    || getStateMachine().isStateInstanceOf(ProposalPricingBreakdownUnavailableErrorState::class.java))
                    && !getStateMachine().isStateInstanceOf(AcceptProposalErrorState::class.java) -> {
                getStateMachine().dispatch(
                    Event.Builder(OnProposalExpiredEvent::class.java)
                        .setPayload(state.payload.selectedProposalContainer)
                )
            }
            // In the pre-schedule list, expiry is reported only while the proposals progress is
            // visible, meaning the countdown is running.
            getStateMachine().isStateInstanceOf(PrescheduleProposalsListState::class.java)
                    && !getStateMachine().isStateInstanceOf(PrescheduleMultilegProposalState::class.java) -> {
                val progressVisibility = ifStateReturnOrElse(
                    PrescheduleProposalsListState::class.java,
                    { castState -> castState.proposalsProgressVisibility },
                    View.GONE
                )
                if (progressVisibility != null && progressVisibility == View.VISIBLE) {
                    getStateMachine().dispatch(
                        Event.Builder(OnPrescheduledProposalExpiredEvent::class.java)
                            .setPayload(state.payload.selectedProposalContainer)
                    )
                }
            }
        }
    }

    /**
     * Appends one empty list item when there is neither a VIA-family nor a public-transport
     * proposal. For example, a response of only SHARED_TAXI proposals gets the extra item.
     */
    override fun appendExtraItems(currentItems: MutableList<ProposalListItem>) {
        if (!hasViaProposals() && !hasPublicTransportProposals()) {
            currentItems.add(ProposalListItem())
        }
    }

    /**
     * Hides the progress container, while keeping its space, when the selected proposal has no
     * time left and no elapsed time is known. An unresolvable expiry counts as 0.0 here. A
     * positive timerElapsedMillis keeps the state's own visibility.
     */
    fun getProposalsProgressContainerVisibility(): Int {
        return ifStateReturnOrElse(
            ProposalState::class.java,
            { castState ->
                val proposalsProgressContainerVisibility = castState.proposalsProgressContainerVisibility
                val timerTime: Double = ObjectUtils.resolveOrElse(
                    { castState.payload.selectedProposalContainer.proposal.timeToExpiry },
                    0.0
                )
                if (timerTime <= 0.0 && proposalsProgressContainerVisibility == View.VISIBLE
                    && timerElapsedMillis <= 0L
                ) {
                    View.INVISIBLE
                } else {
                    proposalsProgressContainerVisibility
                }
            },
            View.INVISIBLE
        )
    }

    /**
     * Same rule as the container: INVISIBLE when expiry is 0 or less, the state wants it visible
     * and timerElapsedMillis is 0 or less. States other than ProposalState also give INVISIBLE.
     */
    fun getProposalsProgressVisibility(): Int {
        return ifStateReturnOrElse(
            ProposalState::class.java,
            { castState ->
                val proposalsProgressVisibility = castState.proposalsProgressVisibility
                val timerTime: Double = ObjectUtils.resolveOrElse(
                    { castState.payload.selectedProposalContainer.proposal.timeToExpiry },
                    0.0
                )
                if (timerTime <= 0.0 && proposalsProgressVisibility == View.VISIBLE && timerElapsedMillis <= 0L) {
                    View.INVISIBLE
                } else {
                    proposalsProgressVisibility
                }
            },
            View.INVISIBLE
        )
    }

    /**
     * Dispatches the back event; the machine leaves the breakdown state.
     */
    fun onPricingBreakdownBackClicked() {
        getStateMachine().dispatch(Event.Builder(ClickProposalPricingBreakdownBackBtnEvent::class.java))
    }

    /**
     * Only the positive button of the inactive-account error opens the support center, before the
     * default host handling runs. super<ViewModelHost> picks the interface implementation, since
     * several supertypes are involved.
     */
    override fun onListenedStateExit(fromState: State<*>, fromEvent: Class<out Event<Any>>): Any? {
        if (fromState.javaClass == GetProposalAccountInactiveErrorState::class.java
            && fromEvent == GetProposalAccountInactivePositiveBtnEvent::class.java
        ) {
            val intent: Intent =
                SupportCenterActivity.createIntent(getApplication<Application>(), "inactive_account_error")
            doViewAction(ViewAction("start_activity", IntentViewActionPayload(intent, 5)))
        }
        return super<ViewModelHost>.onListenedStateExit(fromState, fromEvent)
    }

    /**
     * In ProposalExpiredState the confirm button stays visible only when the previous state was
     * the proposals list. Otherwise the listed list and request states, excluding the
     * immediate-accept state, show it.
     */
    fun getConfirmProposalButtonVisibility(): Int {
        return if (getStateMachine().isStateInstanceOf(ProposalExpiredState::class.java)
            && getStateMachine().isPreviousStateInstanceOf(ProposalsListState::class.java)
        ) {
            View.VISIBLE
        } else {
            ifStateOfAnyAndIsNotReturnOrElse(
                listOf(
                    ProposalsListState::class.java, RequestingAcceptPrescheduleProposalState::class.java,
                    RequestingProposalPricingBreakdownResponseState::class.java,
                    PrescheduleProposalsListState::class.java,
                    RequestingWebVerificationDetailsProposalState::class.java
                ),
                ArrayList<Class<*>>().apply {
                    add(RequestingImmediateAcceptPrescheduleProposalState::class.java)
                },
                { _ -> View.VISIBLE },
                View.GONE
            )
        }
    }

    /**
     * Maps a listened dialog state to the event fired by its positive button, by exact class. For
     * example, the acceptance-refused error retries through ClickProposalTryAgainEvent, and an
     * unlisted state gives null.
     */
    override fun getListenedStateConfirmUseCaseForState(fromState: State<*>): Class<out Event<*>>? {
        return if (fromState.javaClass == ConfirmCancelProposalState::class.java
            || fromState.javaClass == ConfirmCancelPrescheduledProposalState::class.java
        ) {
            ClickConfirmCancelProposalPositiveButtonEvent::class.java
        } else if (fromState.javaClass == ProposalExpiredState::class.java) {
            ClickProposalExpiredPositiveButtonEvent::class.java
        } else if (fromState.javaClass == GetProposalResetDestinationErrorState::class.java) {
            GetProposalResetDestinationErrorOkBtnEvent::class.java
        } else if (fromState.javaClass == GetProposalResetOriginErrorState::class.java) {
            GetProposalResetOriginErrorOkBtnEvent::class.java
        } else if (fromState.javaClass == GetProposalRideRefusedErrorState::class.java) {
            GetProposalRideRefusedErrorOkBtnEvent::class.java
        } else if (fromState.javaClass == GetProposalErrorState::class.java) {
            GetProposalErrorOkBtnEvent::class.java
        } else if (fromState.javaClass == AcceptProposalErrorState::class.java) {
            AcceptProposalErrorOkBtnEvent::class.java
        } else if (fromState.javaClass == AcceptProposalDoubleBookingErrorState::class.java) {
            AcceptProposalDoubleBookingErrorOkBtnEvent::class.java
        } else if (fromState.javaClass == AcceptProposalRefusedErrorState::class.java) {
            AcceptProposalRefusedErrorOkBtnEvent::class.java
        } else if (fromState.javaClass == AcceptProposalUnableSmallVanWithCbErrorState::class.java) {
            AcceptProposalCantProposalSmallVanWithCBErrorSingleProposalOkBtnEvent::class.java
        } else if (fromState.javaClass == ProposalPricingBreakdownErrorState::class.java) {
            ProposalPricingBreakdownErrorOkBtnEvent::class.java
        } else if (fromState.javaClass == PaymentNonceErrorState::class.java) {
            PaymentNonceErrorOkBtnEvent::class.java
        } else if (fromState.javaClass == GetProposalAccountInactiveErrorState::class.java) {
            GetProposalAccountInactivePositiveBtnEvent::class.java
        } else if (fromState.javaClass == AcceptProposalAcceptanceRefusedErrorState::class.java) {
            ClickProposalTryAgainEvent::class.java
        } else if (fromState.javaClass == PrescheduledProposalExpiredState::class.java) {
            ClickPrescheduledProposalExpiredPositiveButtonEvent::class.java
        } else {
            null
        }
    }

    /**
     * Offers the stored recent expense code only in ProposalExpenseCodeState, and only when its
     * origin and destination equal the current ones exactly. A one-digit change in a coordinate
     * returns null.
     */
    fun getRecentExpenseCode(): RecentExpenseCode? {
        return ifStateReturnOrElse(
            ProposalExpenseCodeState::class.java,
            { castState ->
                val recentExpenseCode = getRepositoryProvider().recentExpenseCodeRepository.recentExpenseCode
                // The safe calls keep a missing payload or coordinate from throwing; they give
                // null instead.
                val originLatLng = castState?.payload?.originLatLng
                val destinationLatLng = castState?.payload?.destinationLatLng
                // the recent expense code is offered only for the same origin and destination
                if (recentExpenseCode != null && recentExpenseCode.originLocation != null
                    && recentExpenseCode.destinationLocation != null && originLatLng != null
                    && destinationLatLng != null
                    && recentExpenseCode.originLocation.latitude == originLatLng.lat
                    && recentExpenseCode.originLocation.longitude == originLatLng.lng
                    && recentExpenseCode.destinationLocation.latitude == destinationLatLng.lat
                    && recentExpenseCode.destinationLocation.longitude == destinationLatLng.lng
                ) {
                    recentExpenseCode
                } else {
                    null
                }
            },
            null
        )
    }

    /**
     * Registers the states whose exit this view model is told about, so the confirm and exit
     * lookups and onListenedStateExit can act on their dialogs.
     */
    override fun getStatesThatListensOnStateExit(): List<Class<*>> {
        return listOf(
            ConfirmCancelProposalState::class.java,
            ConfirmCancelPrescheduledProposalState::class.java,
            ProposalExpiredState::class.java,
            AcceptProposalRefusedErrorState::class.java,
            AcceptProposalUnableSmallVanWithCbErrorState::class.java,
            GetProposalResetDestinationErrorState::class.java,
            GetProposalResetOriginErrorState::class.java,
            GetProposalRideRefusedErrorState::class.java,
            GetProposalErrorState::class.java,
            AcceptProposalErrorState::class.java,
            AcceptProposalDoubleBookingErrorState::class.java,
            AcceptProposalRefusedErrorState::class.java,
            AcceptProposalUnableSmallVanWithCbErrorState::class.java,
            ProposalPricingBreakdownUnavailableErrorState::class.java,
            ProposalPricingBreakdownErrorState::class.java,
            PaymentNonceErrorState::class.java,
            AcceptPrescheduleProposalErrorState::class.java,
            GetProposalAccountInactiveErrorState::class.java,
            AcceptProposalAcceptanceRefusedErrorState::class.java,
            PrescheduledProposalExpiredState::class.java
        )
    }

    /**
     * Requires pre-scheduling to be allowed and editing not disabled in the listed states,
     * excluding the immediate-accept state. The fallback shows the button only in the bottom-sheet
     * error state.
     */
    fun getEditScheduleButtonVisibility(): Int {
        return ifStateOfAnyAndIsNotReturnOrElse(
            Arrays.asList(
                PrescheduleProposalsListState::class.java,
                RequestingAcceptPrescheduleProposalState::class.java, ProposalsListState::class.java,
                RequestingWebVerificationDetailsProposalState::class.java
            ),
            listOf(RequestingImmediateAcceptPrescheduleProposalState::class.java),
            { castState ->
                if (isPreschedulingAllowed() && !shouldDisableEditRide(castState)) View.VISIBLE else View.GONE
            },
            ifStateReturnOrElse(GetProposalShowBottomSheetErrorState::class.java, { _ -> View.VISIBLE }, View.GONE)
        )
    }

    /**
     * Non-null only in the list and breakdown states listed here. Confirm clicks and
     * pricing-breakdown requests rely on it, so they send null from any other state.
     */
    fun getSelectedProposalContainer(): ProposalContainer? {
        return ifStateOfAnyReturnOrElse(
            Arrays.asList(
                RequestingProposalPricingBreakdownResponseState::class.java,
                ProposalsListState::class.java, PrescheduleProposalsListState::class.java,
                ProposalPricingBreakdownState::class.java
            ),
            { castState -> castState.payload.selectedProposalContainer },
            null
        )
    }

    /**
     * Full alpha only while timeslots are shown, mirroring isScheduleButtonEnabled.
     */
    fun getNextButtonAlpha(): Float {
        return if (isScheduleButtonEnabled()) {
            RiderConsts.FULL_ALPHA
        } else {
            RiderConsts.DISABLED_BUTTON_ALPHA
        }
    }

    /**
     * Needs both spinner mode and a PrescheduleState; either missing hides it.
     */
    fun getPrescheduleSpinnerVisibility(): Int {
        return if (getSpinnerModeVisibility() == View.VISIBLE && state is PrescheduleState<*>) {
            View.VISIBLE
        } else View.GONE
    }

    /**
     * Visible only for a state implementing OptionalSpinnerStateInterface that is in spinner mode.
     */
    fun getSpinnerModeVisibility(): Int {
        return ifInterfaceReturnOrElse(
            OptionalSpinnerStateInterface::class.java,
            { castStateInterface -> if (castStateInterface.isSpinnerMode) View.VISIBLE else View.GONE },
            View.GONE
        )
    }

    /**
     * Calls the base handler first, and then has two independent parts. The first part either
     * shows the unsupported-version action or starts the zoom timer. The second part is an if-else
     * chain in which at most one branch runs for the state just reached. It starts requests, shows
     * dialogs or dispatches follow-up events.
     */
    override fun onStateChanged(
        newState: State<*>,
        previousState: State<*>?,
        stateChangeType: SpecificStateChangeListener.StateChangeType
    ) {
        super.onStateChanged(newState, previousState, stateChangeType)
        if (!doesListenedStateChangedIs(GetProposalUnsupportedAppVersionErrorState::class.java)
            && !doesListenedStateChangedIs(AcceptProposalUnsupportedAppVersionErrorState::class.java)
        ) {
            // The zoom timer starts only on entry or change, never on exit, and only when the
            // payload asks for it. Pre-schedule and confirm-cancel states are left out.
            if (SpecificStateChangeListener.StateChangeType.STATE_EXITED != stateChangeType
                && newState.statePayload is ProposalStatePayload
            ) {
                if ((newState.statePayload as ProposalStatePayload).isStartZoomChangeTimer
                    && newState !is PrescheduleState<*> && newState !is ConfirmCancelProposalState<*>
                ) {
                    startZoomTimer()
                }
            }
        } else {
            // Reached for the two unsupported-version states, whose payload error is cast to
            // UnsupportedAppVersion. The update and cancel events are passed along so the view can
            // dispatch the user's choice.
            val payload = newState.payload as ProposalStatePayload
            val unsupportedAppViewActionPayload =
                UnsupportedAppViewActionPayload(
                    payload.apiError as UnsupportedAppVersion,
                    AccessFromScreenEnum.Proposal,
                    UnsupportedAppVersionErrorUpdateBtnEvent::class.java,
                    UnsupportedAppVersionErrorCancelBtnEvent::class.java
                )
            doViewAction(ViewAction("unsupported_app_version_action", unsupportedAppViewActionPayload))
        }

        if (doesListenedStateChangedIs(RequestingProposalPricingBreakdownResponseState::class.java)) {
            requestPricingBreakdown()
        } else if (doesListenedStateChangedIs(RequestingAcceptProposalState::class.java)) {
            // The state just entered is passed along so the repository can read the selected
            // proposal from it.
            sendAcceptProposalRequest(newState as ProposalState<*>)
        } else if (doesListenedStateChangedIs(RequestingPaymentNonceState::class.java)) {
            // The payment verification screen gets a payment request built from the selected
            // proposal, the BOOK_RIDE action and the proposal id as a string.
            val proposalContainer = (newState as ProposalState<*>).payload.selectedProposalContainer

            doViewAction(
                ViewAction(
                    "activity_show_payment_verification",
                    PaymentVerificationRequest(
                        createPaymentRequest(proposalContainer),
                        PaymentAction.BOOK_RIDE,
                        proposalContainer.proposal.proposalId.toString(),
                        false
                    )
                )
            )
        } else if (doesListenedStateChangedIs(RequestingProposalState::class.java)) {
            sendProposalRequest(newState as RequestingProposalState<*>)
        } else if (doesListenedStateChangedIs(ProcessingProposalResponseState::class.java)) {
            // Reads the response from the state again through the helper, so a state that is not
            // ProcessingProposalResponseState passes null.
            handleProposalResponse(
                ifStateReturnOrElse(
                    ProcessingProposalResponseState::class.java,
                    { castState -> castState.payload.proposalResponse },
                    null
                )
            )
        } else if (doesListenedStateChangedIs(GetProposalAuthErrorState::class.java)) {
            val apiError =
                (newState as GetProposalAuthErrorState<*>).payload.apiError
            // The auth error announcement gets the error, its action map and the selected
            // proposal's id, which is null when none is selected.
            val bookingAnnouncementAction = ApiErrorAnnouncementAction(
                apiError,
                AuthErrorOkActionMap(),
                state.payload?.selectedProposalContainer?.proposal?.proposalId
            )
            doViewAction(ViewAction("no_auth_credentials_action", bookingAnnouncementAction))
        } else if (doesListenedStateChangedIs(GetProposalEmailVerificationErrorState::class.java)) {
            showEmailVerificationErrorDialog(newState as GetProposalEmailVerificationErrorState<*>)
        } else if (doesListenedStateChangedIs(GetProposalSkipBillingAnnouncementErrorState::class.java)) {
            val apiError =
                (newState as GetProposalSkipBillingAnnouncementErrorState<*>).payload.apiError
            val bookingAnnouncementAction = ApiErrorAnnouncementAction(
                apiError,
                SkipBillingOkDismissActionMap(),
                state.payload?.selectedProposalContainer?.proposal?.proposalId
            )
            doViewAction(ViewAction("show_skip_billing_announcement_action", bookingAnnouncementAction))
        } else if (doesListenedStateChangedIs(GetProposalSubscriptionRequiredErrorState::class.java)) {
            val apiError =
                (newState as GetProposalSubscriptionRequiredErrorState<*>).payload.apiError
            val bookingAnnouncementAction = ApiErrorAnnouncementAction(
                apiError,
                SubscriptionRequiredActionMap(),
                state.payload?.selectedProposalContainer?.proposal?.proposalId
            )
            doViewAction(ViewAction("show_subscription_announcement_action", bookingAnnouncementAction))
        } else if (doesListenedStateChangedIs(AcceptProposalAuthErrorState::class.java)) {
            val apiError =
                (newState as AcceptProposalAuthErrorState<*>).payload.apiError
            val bookingAnnouncementAction = ApiErrorAnnouncementAction(
                apiError,
                AcceptProposalAuthErrorActionMap(),
                state.payload?.selectedProposalContainer?.proposal?.proposalId
            )
            doViewAction(ViewAction("no_auth_credentials_action", bookingAnnouncementAction))
        } else if (doesListenedStateChangedIs(AcceptProposalVoucherErrorState::class.java)) {
            // The voucher dialog expects an announcement from the payload error; a missing error
            // passes null. Opening promo codes or billing first resets the machine to its first
            // idle state and then starts the activity. Dismissing only resets.
            val dialogBuilder = VoucherAnnouncementDialog.newBuilder()
            val apiError =
                (newState as? AcceptProposalVoucherErrorState<*>)?.payload?.apiError
            dialogBuilder.setAnnouncement((apiError as? APIError)?.announcement)
            dialogBuilder.setOnActionListener { action: AnnouncementButtonAction ->
                if (AnnouncementButtonAction.OPEN_PROMO == action) {
                    fireEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
                    doViewAction(
                        ViewAction(
                            "start_activity",
                            IntentViewActionPayload(
                                Intent(getApplication<Application>(), PromoCodesActivity::class.java),
                                7
                            )
                        )
                    )
                } else if (AnnouncementButtonAction.OPEN_BILLING == action) {
                    fireEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
                    doViewAction(
                        ViewAction(
                            "start_activity",
                            IntentViewActionPayload(
                                Intent(getApplication<Application>(), EditCreditCardActivity::class.java),
                                4
                            )
                        )
                    )
                }
            }
            dialogBuilder.setOnDismissListener { _: DialogInterface? ->
                fireEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
            }

            val dialogData = dialogBuilder.build()
            doViewAction(ViewAction("show_announcement_dialog_action", dialogData))
        } else if (doesListenedStateChangedIs(MultilegProposalState::class.java)) {
            // The multi-leg body is wrapped in a SafeClickListener and invoked at once with a null
            // view, so it runs through that listener's onClick path rather than directly.
            object : SafeClickListener() {
                override fun onSafeClick(view: View?) {
                    // Leaves pickup zoom first, so the map shows origin and destination when the
                    // multi-leg view opens.
                    if (state.payload.proposalZoomType == ProposalZoomType.ORIGIN_PICKUP) {
                        fireEvent(ClickProposalZoomButtonOriginDestinationEvent::class.java)
                    }
                    val requestId = state.payload.proposalResponse.requestId
                    val currentProposal = state.payload.selectedProposalContainer

                    val proposalType: String? = via.rider.infra.utils.ObjectUtils.resolveOrNull {
                        currentProposal.proposal.proposalType
                    }
                    val proposalId: Long? = via.rider.infra.utils.ObjectUtils.resolveOrNull {
                        currentProposal.proposal.proposalId
                    }
                    // Both the raw expiry and the elapsed-adjusted seconds are sent, so the
                    // multi-leg view can continue the same countdown.
                    val timeToExpirySeconds = getTimeToExpirySeconds(currentProposal)

                    val data = MultiLegData(
                        currentProposal.proposal.proposalUUID,
                        null,
                        proposalType,
                        proposalId,
                        currentProposal.proposal.timeToExpiry,
                        timeToExpirySeconds,
                        null,
                        requestId,
                        "proposal",
                        currentProposal.proposal.canShowRoute()
                    )
                    doViewAction(ViewAction("show_multi_leg_bottom_view_action", data))
                }
            }.onClick(null)
        } else if (doesListenedStateChangedIs(BusStationDialogState::class.java)) {
            showBusStationDialog()
        } else if (newState is ForceUpdateGoToStoreState<*>) {
            doViewAction(ViewAction("go_to_store"))
            fireEvent(GoToStoreEvent::class.java)
        } else if (doesListenedStateChangedIs(ShowTermsAndConditionsState::class.java)) {
            val proposalContainer =
                (newState.payload as ProposalStatePayload).selectedProposalContainer
            doViewAction(ViewAction("show_terms_and_conditions_announcement_action", proposalContainer))
        } else if (doesListenedStateChangedIs(TermsAndConditionsAcceptedState::class.java)) {
            sendAcceptTermsAndConditionsAppEventRequest(newState as ProposalState<*>)
        } else if (doesListenedStateChangedIs(TermsAndConditionsRejectedState::class.java)) {
            // Rejection reaches the shared helper with false, so only an expired proposal
            // dispatches anything.
            continueAfterTermsAndConditions(false)
        } else if (doesListenedStateChangedIs(ProposalsListState::class.java)
            && (stateMachineBackStackContains(MultilegProposalState::class.java)
                    || stateMachineBackStackContains(PrescheduleTimeslotsState::class.java)
                    || stateMachineBackStackContains(RequestingTimeslotsState::class.java)
                    || stateMachineBackStackContains(RequestingPaymentNonceState::class.java)
                    || stateMachineBackStackContains(ProposalExpenseCodeState::class.java)
                    || stateMachineBackStackContains(ConfirmCancelProposalState::class.java))
        ) {
            // Returning to the list from one of the listed flows with an already expired proposal
            // reports the expiry at once rather than waiting for the timer.
            if (state.payload.isProposalExpired) {
                getStateMachine()
                    .dispatch(
                        Event.Builder(
                            OnProposalExpiredEvent::class.java
                        ).setPayload(state.payload.selectedProposalContainer)
                    )
            }
        } else if (doesListenedStateChangedIs(AcceptProposalVoucherCodeErrorState::class.java)) {
            // The voucher error is posted on the bus even when there is no API error to show.
            getEventBus().post(VoucherErrorEvent())
            if (state.payload.apiError != null) {
                val dialogBuilder = VoucherAnnouncementDialog.newBuilder()
                dialogBuilder.setAnnouncement((state.payload.apiError as VoucherCodeError).announcement)
                dialogBuilder.setOnActionListener { action: AnnouncementButtonAction ->
                    if (AnnouncementButtonAction.OPEN_PROMO == action) {
                        doViewAction(
                            ViewAction(
                                "start_activity",
                                IntentViewActionPayload(
                                    Intent(getApplication<Application>(), PromoCodesActivity::class.java),
                                    7
                                )
                            )
                        )
                    } else if (AnnouncementButtonAction.OPEN_BILLING == action) {
                        doViewAction(
                            ViewAction(
                                "start_activity",
                                IntentViewActionPayload(
                                    Intent(getApplication<Application>(), EditCreditCardActivity::class.java),
                                    4
                                )
                            )
                        )
                    }
                }
                // Only dismissal resets the machine here. Unlike the
                // AcceptProposalVoucherErrorState dialog, the promo and billing buttons do not
                // fire the reset event first.
                dialogBuilder.setOnDismissListener { _: DialogInterface? ->
                    fireEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
                }
                val dialogData = dialogBuilder.build()
                doViewAction(ViewAction("show_announcement_dialog_action", dialogData))
            }
        } else if (doesListenedStateChangedIs(AcceptProposalCreditCardInvalidErrorState::class.java)) {
            val apiError =
                (newState as AcceptProposalCreditCardInvalidErrorState<*>).payload.apiError
            val bookingAnnouncementAction = ApiErrorAnnouncementAction(
                apiError,
                SkipBillingDismissActionMap(),
                state.payload?.selectedProposalContainer?.proposal?.proposalId
            )
            doViewAction(ViewAction("show_skip_billing_announcement_action", bookingAnnouncementAction))
        } else if (doesListenedStateChangedIs(AcceptProposalPaymentMethodNotSupportedErrorState::class.java)) {
            // The payment-method error is cast to APIError. The positive and negative buttons fire
            // their announcement events with the error, and the third callback resets to the first
            // idle state.
            val apiError =
                (newState as AcceptProposalPaymentMethodNotSupportedErrorState<*>).payload.apiError as APIError
            val apiErrorViewAction = ApiErrorViewAction(
                apiError,
                ActionCallback { _ ->
                    fireEventWithPayload(
                        AcceptProposalPaymentMethodNotSupportedErrorAnnouncementPositiveBtnEvent::class.java,
                        apiError
                    )
                },
                ActionCallback { _ ->
                    fireEventWithPayload(
                        AcceptProposalPaymentMethodNotSupportedErrorAnnouncementNegativeBtnEvent::class.java,
                        apiError
                    )
                },
                ActionCallback { _ -> fireEvent(ProposalResetToFirstIdleStateErrorEvent::class.java) },
                AccessFromScreenEnum.Proposal
            )
            doViewAction(ViewAction("dialog_from_announcement_utils_action", apiErrorViewAction))
        } else if (doesListenedStateChangedIs(AcceptProposalRiderMissingCPFErrorState::class.java)) {
            val apiError =
                (newState as? AcceptProposalRiderMissingCPFErrorState<*>)?.payload?.apiError as? APIError
            // With an announcement, the CPF dialog offers a positive event and resets on both
            // other paths. Without one, a cancelable server-error alert whose OK button resets is
            // shown instead.
            if (apiError != null && apiError.announcement != null) {
                val apiErrorViewAction = ApiErrorViewAction(
                    apiError,
                    ActionCallback { _ ->
                        fireEventWithPayload(AcceptProposalRiderMissingCPFErrorPositiveBtnEvent::class.java, apiError)
                    },
                    ActionCallback { _ -> fireEvent(ProposalResetToFirstIdleStateErrorEvent::class.java) },
                    ActionCallback { _ -> fireEvent(ProposalResetToFirstIdleStateErrorEvent::class.java) },
                    AccessFromScreenEnum.Proposal
                )
                doViewAction(ViewAction("dialog_from_announcement_utils_action", apiErrorViewAction))
            } else {
                val alertDialogData = AlertDialogData.newBuilder()
                alertDialogData.setCancelable(true)
                alertDialogData.setMessage(
                    ViaRiderApplication.getInstance().localizedResources.getString(R.string.error_server)
                )
                alertDialogData.setPositiveButtonText(
                    ViaRiderApplication.getInstance().localizedResources.getString(R.string.ok)
                )
                alertDialogData.setPositiveButtonListener { _: DialogInterface?, _: Int ->
                    fireEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
                }
                val dialogData = alertDialogData.build()
                doViewAction(ViewAction("show_api_error_action", dialogData))
            }
        } else if (doesListenedStateChangedIs(RequestingWebVerificationDetailsProposalState::class.java)) {
            // The safe casts make a missing state or payload fall through to the reset branch
            // below.
            val verificationState = newState as? RequestingWebVerificationDetailsProposalState<*>
            val cpfVerificationStatePayload = verificationState?.payload as ProposalCpfVerificationStatePayload?
            val webViewState = cpfVerificationStatePayload?.webVerificationState
            if (webViewState != null) {
                // The error callback maps any failure to AcceptProposalErrorEvent. The success
                // callback resets the machine before deciding what to show.
                WebVerificationDetailsRequest(
                    getClientDetails(),
                    webViewState.env,
                    cityId,
                    webViewState.stage,
                    LocaleUtils.getLocale(getApplication<Application>()),
                    null,
                    { error -> fireEventWithPayload(AcceptProposalErrorEvent::class.java, error) },
                    { response ->
                        fireEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
                        // Both the page URL and the success redirect URL are required. A response
                        // without either shows a server-error alert instead of opening the web
                        // view.
                        if (!TextUtils.isEmpty(response.url) && !TextUtils.isEmpty(response.successRedirectUrl)) {
                            // Open the verification web view
                            val intent = Intent(getApplication<Application>(), WebVerificationActivity::class.java).apply {
                                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", response.url)
                                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", response.title)
                                putExtra(
                                    "via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE",
                                    response.webViewType
                                )
                                putExtra(
                                    "via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL",
                                    response.successRedirectUrl
                                )
                                // The rider's phone details from the account response are passed
                                // on, and are null when any link in that chain is missing.
                                putExtra(
                                    "via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS",
                                    getRepositoryProvider().responseManager.accountResponse
                                        ?.riderAccount?.riderProfile?.contact?.phoneDetails
                                )
                                putExtra("via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS", true)
                                putStringArrayListExtra(
                                    "via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS",
                                    response.javaScriptAllowedDomains?.let { ArrayList(it) }
                                )
                                putExtra(
                                    "via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE",
                                    "booking"
                                )
                                putExtra(
                                    "via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_ACCESS_FROM",
                                    AccessFromScreenEnum.Proposal.value
                                )
                            }
                            doViewAction(ViewAction("start_activity", IntentViewActionPayload(intent, 50)))
                        } else {
                            val alertDialogData = AlertDialogData.newBuilder()
                            alertDialogData.setMessage(
                                ViaRiderApplication.getInstance().localizedResources.getString(R.string.error_server)
                            )
                            val dialogData = alertDialogData.build()
                            doViewAction(ViewAction("show_api_error_action", dialogData))
                        }
                    }).send()
            } else {
                // In case there's no response, the user is not being redirected to the verification URL,
                // so we reset the state back to idle
                fireEvent(ProposalResetToFirstIdleStateErrorEvent::class.java)
            }
        }
    }

    /**
     * Visible in the bottom-sheet error state unless that state implements
     * OptionalSpinnerStateInterface and is not in spinner mode.
     */
    fun getErrorBottomSheetSpinnerVisibility(): Int {
        return ifStateReturnOrElse(
            GetProposalShowBottomSheetErrorState::class.java,
            { castState ->
                if (castState is OptionalSpinnerStateInterface) {
                    if (!castState.isSpinnerMode) View.GONE else View.VISIBLE
                } else {
                    View.VISIBLE
                }
            },
            View.GONE
        )
    }

    /**
     * Any ProposalState shows the close button except the four requesting states added to the
     * exclusion list; non-proposal states hide it.
     */
    fun getCloseButtonVisibility(): Int {
        return ifStateIsAndIsNotOfReturnOrElse(
            ProposalState::class.java,
            ArrayList<Class<*>>().apply {
                add(RequestingProposalState::class.java)
                add(RequestingTimeslotsMethodsState::class.java)
                add(RequestingValidatePrescheduledRideState::class.java)
                add(RequestingTimeslotsState::class.java)
            },
            { _ -> View.VISIBLE },
            View.GONE
        )
    }

    /**
     * False outside the listed list and breakdown states even if a selection exists in the
     * payload.
     */
    fun isProposalSelected(): Boolean {
        return ifStateOfAnyReturnOrElse(
            Arrays.asList(
                ProposalsListState::class.java, PrescheduleProposalsListState::class.java,
                RequestingProposalPricingBreakdownResponseState::class.java,
                ProposalPricingBreakdownState::class.java
            ),
            { castState -> castState.payload.selectedProposalContainer != null },
            false
        )
    }

    /**
     * Only the multi-leg request code is routed back to this view model.
     */
    override fun getAllCallbackHostedFragmentRequestCodes(): List<Int> {
        return Arrays.asList(RiderConsts.MULTI_LEG_REQUEST_CODE)
    }

    /**
     * False when the core payload cannot be resolved.
     */
    fun isKeyboardOpen(): Boolean {
        return ObjectUtils.resolveOrElse({ state.statePayload.corePayload.isKeyboardOpen }, false)
    }

    /**
     * True only in the pre-schedule and on-demand extra-passenger states.
     */
    fun isExtraPassengersState(): Boolean {
        return ifStateOfAnyReturnOrElse(
            Arrays.asList(PrescheduleExtraPassengersState::class.java, OnDemandExtraPassengersState::class.java),
            { _ -> true },
            false
        )
    }

    fun onTryAgainClicked(view: View?) {
        fireEvent(ClickProposalTryAgainEvent::class.java)
    }

    /**
     * Handles only the multi-leg request code and returns true for it. Other codes return false so
     * another handler can take them. A success result runs onMultiLegAction for each recognised
     * extra key, and any other result runs the null fallback, which fires a closed event.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RiderConsts.MULTI_LEG_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val requiredActionKeys =
                    arrayOf("CLOSE_PROPOSALS", "ACCEPT_PROPOSALS", "REQUEST_PROPOSALS_AGAIN", "RESET_TO_DROPOFF")
                // get only the actions that came from the response
                data.extras?.keySet()?.filter { requiredActionKeys.contains(it) }?.forEach { action ->
                    onMultiLegAction(action)
                }
            } else { // Default fallback action
                onMultiLegAction(null)
            }
            // Returning true marks the result consumed even when no recognised key was found.
            return true
        }
        return false
    }

    /**
     * The schedule button is enabled only while timeslots are shown.
     */
    fun isScheduleButtonEnabled(): Boolean {
        return ifStateReturnOrElse(PrescheduleTimeslotsState::class.java, { _ -> true }, false)
    }

    /**
     * Called on entering RequestingProposalPricingBreakdownResponseState, one of the states where
     * getSelectedProposalContainer returns the selection. The callbacks route to the response or
     * error handlers.
     */
    fun requestPricingBreakdown() {
        withWhoAmI { whoAmI ->
            getRepositoryProvider().proposalsRepository.requestPricingBreakdown(
                whoAmI,
                ClientInfoProvider(getApplication<Application>()).getClientDetails(),
                getRepositoryProvider().cityRepository.city.cityId,
                getSelectedProposalContainer(),
                { priceBreakdownResponse: PriceBreakdownResponse ->
                    onPricingBreakdownResponse(priceBreakdownResponse)
                },
                { apiError: APIError -> onPricingBreakdownError(apiError) })
        }
    }

    /**
     * Enabled while a prescheduled ride is being validated; otherwise it follows
     * isScheduleButtonEnabled.
     */
    fun isValidateScheduleButtonEnabled(): Boolean {
        return ifStateReturnOrElse(
            RequestingValidatePrescheduledRideState::class.java,
            { _ -> true },
            isScheduleButtonEnabled()
        )
    }

    /**
     * The divider is hidden in every state.
     */
    fun getDividerVisibility(): Int {
        return View.GONE
    }

    companion object {
        private val logger: ViaLogger =
            ViaLogger.getLogger(ProposalViewModel::class.java)

        /**
         * Builds the booking payment request from the proposal's ride cost, converted with toInt,
         * and its currency. The two boolean flags are always false here.
         */
        fun createPaymentRequest(rideProposalContainer: ProposalContainer): PaymentRequest {
            val rideCost = rideProposalContainer.proposal.rideInfo.rideCost.toInt()
            val currency = rideProposalContainer.currency
            return PaymentRequest(rideCost, currency, false, false)
        }
    }
}
