/*
 * Drives the trip screen's toolbar: it computes visibility flags, the WAV icon and its talkback
 * label from the current trip state and the cached account response, and turns toolbar clicks into
 * state machine events. State changes cause side effects in onStateChanged: a WAV confirmation
 * dialog, a rider profile update when a WAV toggle is being requested, and, for payment payloads,
 * either opening payment methods or starting a persona change. A persona change runs as PENDING,
 * then requestPersonaChange, then response or error events; a later SUCCESS sets a flag that the
 * view reads once through consumePersonaChangeDone. Badges refresh when an account response
 * arrives, when an InboxCountChangedEvent is posted, or when an activity result comes back with
 * one of the two registered request codes. The event bus registration made in init is undone in
 * onCleared.
 */
package via.rider.viewmodel

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.annotation.DrawableRes
import maacom.saptco.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import via.rider.ViaRiderApplication
import via.rider.activities.listeners.ProfileUpdateListener
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.dialog.dialogs.AlertDialogData
import via.rider.eventbus.event.InboxCountChangedEvent
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.rider.WavInfo
import via.rider.frontend.error.AuthError
import via.rider.frontend.request.GetAccountRequest
import via.rider.frontend.response.ChoosePersonaResponse
import via.rider.frontend.response.GetAccountResponse
import via.rider.frontend.response.UpdateProfileResponse
import via.rider.infra.entity.announcement.AnnouncementButtonAction
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.infra.model.RequestFailureInvestigation
import via.rider.infra.utils.ObjectUtils
import via.rider.interfaces.HasPaymentViewPayload
import via.rider.managers.KioskModeManager
import via.rider.repository.ProfilesRepository
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.proposal.ClickCancelPrescheduleProposalButtonEvent
import via.rider.statemachine.events.proposal.ClickCancelProposalButtonEvent
import via.rider.statemachine.events.toolbar.ChangePersonaErrorEvent
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent
import via.rider.statemachine.events.toolbar.ClickNegativeWavConfirmationEvent
import via.rider.statemachine.events.toolbar.ClickPositiveWavConfirmationEvent
import via.rider.statemachine.events.toolbar.ClickToolbarWavButtonEvent
import via.rider.statemachine.events.toolbar.PaymentMethodClickedEvent
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent
import via.rider.statemachine.events.toolbar.ProfileSwitcherClickedEvent
import via.rider.statemachine.events.toolbar.WavToggleUpdateErrorEvent
import via.rider.statemachine.payload.PaymentViewPayload
import via.rider.statemachine.states.AuthErrorState
import via.rider.statemachine.states.BaseRiderTripState
import via.rider.statemachine.states.LegacyState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.RequestingManualSelectionDestinationPolygonState
import via.rider.statemachine.states.idle.RequestingManualSelectionOriginPolygonState
import via.rider.statemachine.states.idle.RequestingWavToggleInDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInOriginState
import via.rider.statemachine.states.idle.RequestingWavToggleInSetOnMapDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInSetOnMapOriginState
import via.rider.statemachine.states.idle.ShowManualSelectionDestinationState
import via.rider.statemachine.states.idle.ShowManualSelectionOriginState
import via.rider.statemachine.states.idle.WavToggleConfirmationDialogState
import via.rider.statemachine.states.interfaces.IdlePublicTransportationTimetableInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState
import via.rider.util.ClientInfoProvider
import via.rider.util.ProfileUtils
import via.rider.util.AnnouncementUtils
import via.smvvm.ViewAction
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener

class ToolbarViewModel(application: Application) : ViaRiderStateMachineViewModel<BaseRiderTripState<*>>(application) {

    companion object {
        /**
         * One logger shared by every instance, used for the WAV toggle and auth error messages.
         */
        private val logger = ViaLogger.getLogger(ToolbarViewModel::class.java)
    }

    init {
        // Paired with the unregister in onCleared; EventBus keeps a reference to each registered
        // subscriber, so without it a cleared model would still receive InboxCountChangedEvent.
        getEventBus().register(this)
        // Started from init so that the first account response already triggers a badge refresh.
        observeAccountResponse()
    }

    private fun observeAccountResponse() {
        // This observes with an owner tied to this view model, so it stops once the view model is
        // cleared. Null responses are skipped.
        repositoriesContainer?.responseManager?.observeAccount(ownerUntilCleared) { accountResponse: GetAccountResponse? ->
            if (accountResponse != null) {
                refreshBadges()
            }
        }
    }

    /**
     * Hidden only when both counts are zero or less; for example, 0 prescheduled rides and 3 inbox
     * messages gives VISIBLE.
     */
    fun getInboxBadgeVisibility(): Int {
        return if (RepositoriesContainer.getInstance().getMenuBadgeRepository().getPrescheduledRidesCount() <= 0 &&
            RepositoriesContainer.getInstance().getMenuBadgeRepository().getInboxMessagesCount() <= 0) {
            View.GONE
        } else View.VISIBLE
    }

    fun getPrescheduleVisibility(): Int {
        // The first list gives the state that qualifies and the second the two accept-requesting
        // preschedule states passed as exclusions; a qualifying state yields VISIBLE and every
        // other case yields GONE.
        return ifStateOfAnyAndIsNotReturnOrElse(
            listOf(ProposalState::class.java),
            listOf(
                RequestingImmediateAcceptPrescheduleProposalState::class.java,
                RequestingAcceptPrescheduleProposalState::class.java),
            {
                View.VISIBLE
            },
            View.GONE
        )
    }

    fun getProposalVisibility(): Int {
        // The checks run in order: ProposalState, then the timetable interface, then the
        // set-on-map interface, then the four manual selection states. Each match yields GONE, and
        // only a state that matches none of them shows the proposal view.
        return ifStateReturnOrElse(
            ProposalState::class.java,
            {
                View.GONE
            },
            ifInterfaceReturnOrElse(
                IdlePublicTransportationTimetableInterface::class.java,
                {
                    View.GONE
                },
                ifInterfaceReturnOrElse(
                    SetOnMapInterface::class.java,
                    {
                        View.GONE
                    },
                    ifStateOfAnyReturnOrElse(
                        listOf(
                            ShowManualSelectionOriginState::class.java,
                            ShowManualSelectionDestinationState::class.java,
                            RequestingManualSelectionOriginPolygonState::class.java,
                            RequestingManualSelectionDestinationPolygonState::class.java),
                        {
                            View.GONE
                        },
                        View.VISIBLE
                    )
                )
            )
        )
    }

    fun getSetOnMapVisibility(): Int {
        // Mirrors getProposalVisibility for the set-on-map, manual selection and timetable cases,
        // so in those states this view is VISIBLE while the proposal view is GONE. In
        // ProposalState both are GONE.
        return ifInterfaceReturnOrElse(
            SetOnMapInterface::class.java,
            {
                View.VISIBLE
            },
            ifStateOfAnyReturnOrElse(
                listOf(
                    ShowManualSelectionOriginState::class.java,
                    ShowManualSelectionDestinationState::class.java,
                    RequestingManualSelectionOriginPolygonState::class.java,
                    RequestingManualSelectionDestinationPolygonState::class.java),
                {
                    View.VISIBLE
                },
                ifInterfaceReturnOrElse(
                    IdlePublicTransportationTimetableInterface::class.java,
                    {
                        View.VISIBLE
                    },
                    View.GONE
                )
            )
        )
    }

    fun getConfigVisibility(): Int {
        // Depends only on the kiosk configuration flag, never on the trip state.
        return if (KioskModeManager.configFlags.isEnabled) View.VISIBLE else View.GONE
    }

    fun isPaymentPersonaSent(): Boolean {
        // currentState() must be non-null when this is called, because it is force-unwrapped. A
        // payload that does not carry a payment view payload, or one with a null
        // paymentViewPayload, gives false.
        return currentState()!!.payload is HasPaymentViewPayload &&
            (currentState()!!.payload as HasPaymentViewPayload).paymentViewPayload?.personaChangeStatus == PaymentViewPayload.PersonaChangeStatus.SENT
    }


    /**
     * Returns exactly what getSubServiceVisibility returns.
     */
    fun getSubServicesVisibilityForBinding(): Int {
        return getSubServiceVisibility()
    }

    fun getSubServiceVisibility(): Int {
        val subServiceSize =
            repositoriesContainer.responseManager.accountResponse?.activeSubServices?.size
        // A missing sub-service count compares as lower than 1
        return if (compareValues(subServiceSize, 1) <= 0 && KioskModeManager.proposalDesignFlags.isEnabled) View.VISIBLE else View.GONE
    }

    fun getLegacyVisibility(): Int {
        // GONE only in LegacyState; every other state shows the view.
        return ifStateReturnOrElse(
            LegacyState::class.java,
            { View.GONE },
            View.VISIBLE
        )
    }

    /**
     * Read-once flag. The first call after a SUCCESS status returns true and clears it, and later
     * calls return false until the next SUCCESS.
     */
    fun consumePersonaChangeDone(): Boolean {
        if (personaChangeDone) {
            personaChangeDone = false
            return true
        }
        return false
    }

    fun isInProposalState(): Boolean {
        return currentState() is ProposalState
    }

    fun onCancelButtonClicked(view: View) {
        // PrescheduleState is checked before ProposalState, so the preschedule cancel event takes
        // priority. In any other state the click dispatches nothing.
        if (currentState() is PrescheduleState) {
            dispatchEvent(ClickCancelPrescheduleProposalButtonEvent::class.java)
        } else if (currentState() is ProposalState) {
            dispatchEvent(ClickCancelProposalButtonEvent::class.java)
        }
    }

    fun onBackButtonClicked(view: View) {
        dispatchEvent(ClickActivityBackButtonEvent::class.java)
    }

    fun onDrawerToggleClicked(view: View) {
        // The drawer is opened or closed by the observing activity through a view action; the
        // state machine is not involved.
        postAction(ViewAction("activity_toggle_drawer_action"))
    }

    fun onPaymentMethodClicked() {
        // Dispatches a payload-free event straight to the state machine; the payment flow then
        // comes back through onStateChanged as a payment view payload.
        stateMachine().dispatch(Event.Builder(PaymentMethodClickedEvent::class.java))
    }

    fun onProfileSwitcherClicked() {
        stateMachine().dispatch(Event.Builder(ProfileSwitcherClickedEvent::class.java))
    }

    fun onWavButtonClicked(view: View) {
        dispatchEvent(ClickToolbarWavButtonEvent::class.java)
    }

    private fun onWavConfirmed() {
        dispatchEvent(ClickPositiveWavConfirmationEvent::class.java)
    }

    private fun onWavCancelled() {
        dispatchEvent(ClickNegativeWavConfirmationEvent::class.java)
    }

    @get:DrawableRes
    val wavToggleIcon: Int
        get() {
            val model = this
            val wavInfo = model.wavInfo
            // The enabled icon needs both account WAV info and isWav set; missing WAV info shows
            // the disabled icon.
            return if (wavInfo != null && wavInfo.isWav) {
                R.drawable.ic_wav_toggle_enabled
            } else {
                R.drawable.ic_wav_toggle_disabled
            }
        }

    val wavTalkbackLabel: String
        get() {
            val model = this
            val wavInfo = model.wavInfo
            // The label offers the opposite of the current setting (turn off when WAV is on) and
            // uses wavTitle as the format argument. Without WAV info the label is empty.
            if (wavInfo != null) {
                return ViaRiderApplication.getInstance().localizedResources.getString(
                    if (wavInfo.isWav) R.string.talkback_turn_off_wav else R.string.talkback_turn_on_wav,
                    wavInfo.wavTitle
                )
            }
            return ""
        }

    val wavDisplayVisibility: Int
        get() {
            // Any state other than IdleState takes the false branch and gives GONE; in IdleState
            // the result depends on shouldShowWavToggle.
            if (ifStateReturnOrElse(
                    IdleState::class.java,
                    { state -> shouldShowWavToggle(state) },
                    false
                )
            ) {
                return View.VISIBLE
            } else {
                return View.GONE
            }
        }

    fun isWavToggleRequesting(): Boolean {
        return ifStateOfAnyReturnOrElse(
            listOf(
                RequestingWavToggleInOriginState::class.java,
                RequestingWavToggleInDestinationState::class.java,
                RequestingWavToggleInSetOnMapOriginState::class.java,
                RequestingWavToggleInSetOnMapDestinationState::class.java),
            {
                state -> false
            },
            true
        )
    }


    /**
     * Read from the cached account response on every access and never stored, so a refreshed
     * account response changes the icon and label right away.
     */
    private val wavInfo: WavInfo?
        get() {
            val accountResponse = repositoriesContainer.responseManager.accountResponse
            return if (accountResponse == null) {
                ObjectUtils.resolveOrNull { repositoriesContainer.responseManager.accountResponse?.wavInfo }
            } else {
                accountResponse.wavInfo
            }
        }

    private fun requestPersonaChange(accessFrom: AccessFromScreenEnum) {
        // The persona request is built inside the withCredentials callback, using the WhoAmI it
        // supplies. The success and failure callbacks feed back into the state machine as events.
        withCredentials { whoAmI: WhoAmI ->
            val currentPersona = ProfileUtils.currentPersona()
            val chosenPersona = ProfileUtils.chosenPersona()
            // Both the city id and the chosen persona are force-unwrapped, so a missing city or
            // chosen persona throws here instead of sending a request.
            ProfilesRepository().changePersona(
                whoAmI,
                repositoriesContainer?.cityRepository?.city?.cityId?.toLong()!!,
                ClientInfoProvider(getApplication()).clientDetails,
                currentPersona,
                chosenPersona!!,
                accessFrom,
                this::handlePersonaChangeResponse,
                this::handleApiError
            )
        }
        // Dispatched right after withCredentials returns, without waiting for the persona
        // response.
        stateMachine().dispatch(Event.Builder(ChangePersonaRequestSent::class.java))
    }

    private fun handlePersonaChangeResponse(payload: ChoosePersonaResponse) {
        stateMachine().dispatch(Event.Builder(PersonaChangeResponseEvent::class.java).setPayload(payload))
    }

    private fun handleApiError(payload: APIError) {
        // Auth errors go to the shared AuthErrorEvent, which onStateChanged then skips on purpose;
        // all other errors reach the state machine as ChangePersonaErrorEvent carrying the error.
        if (payload is AuthError) {
            dispatchEventWithPayload(AuthErrorEvent::class.java, payload)
        } else {
            stateMachine().dispatch(Event.Builder(ChangePersonaErrorEvent::class.java).setPayload(payload))
        }
    }

    /**
     * Shown only when WAV info exists and the configuration allows the toggle, with false passed
     * to resolveOrElse as the fallback for the configuration lookup.
     */
    private fun shouldShowWavToggle(castState: IdleState<*>) = wavInfo != null && ObjectUtils.resolveOrElse(
        { shouldDisplayWavToggleFromConfig() },
        false
    )!!

    private fun shouldDisplayWavToggleFromConfig() =
        repositoriesContainer.riderConfigurationRepository.appConfigurationMap!!.shouldDisplayWavToggleInMap()

    private fun updateWavRequired() {
        val model = this
        // The whole account chain is force-unwrapped, so the account response, rider account and
        // profile must all be loaded before a WAV toggle request state is entered.
        val riderProfile = model.repositoriesContainer.responseManager.accountResponse!!.riderAccount!!.riderProfile!!
        // The new value is the inverse of the current one; for example, isWav true sends
        // wavRequired false. The cached profile object is changed in place before the update is
        // sent.
        val wavToggle = !model.wavInfo!!.isWav
        riderProfile.wavRequired = wavToggle
        ProfileUtils.updateRiderProfile(model.whoAmI, model.cityId, model.getClientDetails(), riderProfile, object : ProfileUpdateListener {
            override fun onProfileUpdated(updateProfileResponse: UpdateProfileResponse) {
                logger.debug("WAVToggle: state changed")
                // After a successful update the account is fetched again, so the cached response,
                // and with it wavInfo, shows the new setting.
                GetAccountRequest(
                    model.whoAmI,
                    model.cityId,
                    model.getClientDetails(),
                    false,
                    ProfileSuccess(model, updateProfileResponse),
                    { apiError: APIError -> onAccountRefreshFailed(model, apiError) })
                    .setFailureInvestigation(RequestFailureInvestigation(javaClass, "WavToggle: onCheckedChanged, success"))
                    .send()
            }

            override fun onError(apiError: APIError) {
                logger.error("WAVToggle: can't change state", apiError)
                // Error handling takes the first matching branch: auth error, then a displayable
                // announcement, then a frontend error text. When none of them applies, no dialog
                // is shown and no event is dispatched.
                if (apiError is AuthError) {
                    dispatchEventWithPayload(AuthErrorEvent::class.java, apiError)
                } else if (AnnouncementUtils.shouldShow(apiError.announcement)) {
                    // The default button text is the localized OK. Any DISMISS button in the
                    // announcement replaces it, and with several DISMISS buttons the last one
                    // wins.
                    var okMessage = ViaRiderApplication.getInstance().localizedResources.getString(R.string.ok)
                    if (apiError.announcement!!.buttons != null && !apiError.announcement!!.buttons!!.isEmpty()) {
                        for (buttonData in apiError.announcement!!.buttons!!) {
                            if (AnnouncementButtonAction.DISMISS == buttonData.action) {
                                okMessage = buttonData.label
                            }
                        }
                    }
                    // Confirming the dialog dispatches WavToggleUpdateErrorEvent with the error.
                    postAction(ViewAction("show_api_error_action",
                        AlertDialogData.builder()
                            .setCancelable(true)
                            .setMessage(apiError.announcement!!.body)
                            .setPositiveText(okMessage)
                            .setPositiveListener { dialog: DialogInterface?, which: Int -> onFailureConfirmed(model, apiError, dialog, which) }
                            .build()))
                } else if (!TextUtils.isEmpty(apiError.frontendError)) {
                    postAction(ViewAction("show_api_error_action",
                        AlertDialogData.builder()
                            .setCancelable(true)
                            .setMessage(apiError.frontendError)
                            .setPositiveText(ViaRiderApplication.getInstance().localizedResources.getString(R.string.ok))
                            .setPositiveListener { dialog: DialogInterface?, which: Int -> onFailureRetry(model, apiError, dialog, which) }
                            .build()))
                }
            }

            // Runs when the account refresh after a successful profile update fails: auth errors
            // are routed as usual, anything else sends a WavToggleUpdateErrorEvent with no
            // payload.
            private fun onAccountRefreshFailed(model: ToolbarViewModel, apiError: APIError?) {
                if (apiError is AuthError) {
                    model.dispatchEventWithPayload(AuthErrorEvent::class.java, apiError)
                } else {
                    model.dispatchEvent(WavToggleUpdateErrorEvent::class.java)
                }
            }

            // Both dialog handlers dispatch the same event with the error; the dialog and the
            // button index are not used.
            fun onFailureRetry(model: ToolbarViewModel, apiError: APIError, dialog: DialogInterface?, which: Int) {
                model.dispatchEventWithPayload(WavToggleUpdateErrorEvent::class.java, apiError)
            }

            fun onFailureConfirmed(model: ToolbarViewModel, apiError: APIError, dialog: DialogInterface?, which: Int) {
                model.dispatchEventWithPayload(WavToggleUpdateErrorEvent::class.java, apiError)
            }
        })
    }

    override fun onCleared() {
        super.onCleared()
        // Balances the register call in init.
        getEventBus().unregister(this)
    }

    /**
     * The lowest priority lets every other subscriber handle the event first, and main-thread
     * delivery matters because the refresh notifies bound views.
     */
    @Subscribe(priority = Int.MIN_VALUE, threadMode = ThreadMode.MAIN)
    fun onInboxCountChange(inboxCountChangedEvent: InboxCountChangedEvent) {
        refreshBadges()
    }

    override fun onStateChanged(newState: State<*>, previousState: State<*>?, stateChangeType: SpecificStateChangeListener.StateChangeType) {
        super.onStateChanged(newState, previousState, stateChangeType)
        // Returning early skips both the WAV handling and the payment payload handling while the
        // auth error state is active.
        if (isInState(AuthErrorState::class.java)) {
            val state = currentState() as AuthErrorState
            logger.info("We got an Auth Error. Let TripGlobalViewModel handle it")
            return
        }
        // Posted on each state change that leaves the machine in the confirmation state. OK
        // dispatches the positive WAV event and Cancel the negative one.
        if (isInState(WavToggleConfirmationDialogState::class.java)) {
            postAction(ViewAction("show_api_error_action",
                AlertDialogData.builder()
                    .setCancelable(true)
                    .setMessage(ViaRiderApplication.getInstance().localizedResources.getString(R.string.wav_toggle_confirmation_text))
                    .setPositiveText(ViaRiderApplication.getInstance().localizedResources.getString(R.string.ok))
                    .setPositiveListener { dialog: DialogInterface?, which: Int -> onWavConfirmed() }
                    .setNegativeText(ViaRiderApplication.getInstance().localizedResources.getString(R.string.cancel))
                    .setNegativeListener { dialog: DialogInterface?, which: Int -> onWavCancelled() }
                    .build()))
        } else if (
            isInState(RequestingWavToggleInOriginState::class.java) ||
            isInState(RequestingWavToggleInDestinationState::class.java) ||
            isInState(RequestingWavToggleInSetOnMapOriginState::class.java) ||
            isInState(RequestingWavToggleInSetOnMapDestinationState::class.java)) {
            // Entering any of the four WAV request states sends the profile update; the result
            // returns as account refresh or error events.
            updateWavRequired()
        }

        // Checked after the WAV branches and independently of them, using the new state's payload.
        if (newState.payload is HasPaymentViewPayload) {
            (newState.payload as HasPaymentViewPayload).paymentViewPayload?.let { payload ->
                if (PaymentViewPayload.PaymentViewAction.OPEN_PAYMENT == payload.paymentViewAction) {
                    val accessFromScreenEnum = payload.accessFromScreenEnum
                    postAction(ViewAction("activity_open_payment_methods", accessFromScreenEnum))
                } else if (PaymentViewPayload.PaymentViewAction.CHANGE_PROFILES == payload.paymentViewAction) {
                    // For CHANGE_PROFILES both the access screen and the persona change status
                    // must be present, because both are force-unwrapped.
                    handlePersonaChangeStatus(payload.accessFromScreenEnum!!, payload.personaChangeStatus!!)
                }
            }
        }
    }

    private fun handlePersonaChangeStatus(accessFrom: AccessFromScreenEnum, persona: PaymentViewPayload.PersonaChangeStatus) {
        when (persona) {
            // PENDING sends the request and SUCCESS raises the read-once flag; any other status,
            // SENT included, does nothing here.
            PaymentViewPayload.PersonaChangeStatus.PENDING -> requestPersonaChange(accessFrom)
            PaymentViewPayload.PersonaChangeStatus.SUCCESS -> personaChangeDone = true
            else -> {}
        }
    }

    /** Makes the view read the menu badge counts again. */
    private fun refreshBadges() {
        notifyPropertiesChanged()
    }

    override fun getRequestCodes(): List<Int> {
        // These codes must match the cases in onActivityResult; a result with any other code is
        // not delivered to this model.
        return listOf(3124, 12)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        when (requestCode) {
            12 -> refreshBadges()
            3124 -> refreshBadges()
        }
        // False is returned for every request code, including the two that trigger a refresh.
        return false
    }

    /**
     * Set only when a SUCCESS persona status arrives and cleared only by consumePersonaChangeDone.
     */
    private var personaChangeDone: Boolean = false
}
