package via.rider.statemachine.eventhandlers

import maacom.saptco.R
import via.rider.infra.logging.ViaLogger
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.events.activity.KeyboardVisibilityChangeEvent
import via.rider.statemachine.events.idle.AddDestinationToFavoriteAddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.AddOriginToFavoriteAddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.AddedFavoriteFinishedEvent
import via.rider.statemachine.events.idle.AddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.CameraInZoneChangedEvent
import via.rider.statemachine.events.idle.ClickAddDestinationSuggestionToFavoriteEvent
import via.rider.statemachine.events.idle.ClickAddOriginSuggestionToFavoriteEvent
import via.rider.statemachine.events.idle.ClickClearDestinationAddressInputEvent
import via.rider.statemachine.events.idle.ClickClearOriginAddressInputEvent
import via.rider.statemachine.events.idle.ClickDestinationAddressBubbleViewEvent
import via.rider.statemachine.events.idle.ClickDestinationAddressViewEvent
import via.rider.statemachine.events.idle.ClickDestinationOutOfZoneButtonEvent
import via.rider.statemachine.events.idle.ClickDestinationSuggestionEvent
import via.rider.statemachine.events.idle.ClickDestinationWhitelistSelectedEvent
import via.rider.statemachine.events.idle.ClickIdleAddPassengerEvent
import via.rider.statemachine.events.idle.ClickIdleChangePlusOneTypesDoneEvent
import via.rider.statemachine.events.idle.ClickIdleCurrentLocationButtonEvent
import via.rider.statemachine.events.idle.ClickIdleEnableLocationServicesDialogNegativeEvent
import via.rider.statemachine.events.idle.ClickIdleEnableLocationServicesDialogPositiveEvent
import via.rider.statemachine.events.idle.ClickIdleLocationButtonWithGpsTurnedOffEvent
import via.rider.statemachine.events.idle.ClickIdleRemovePassengerEvent
import via.rider.statemachine.events.idle.ClickInactiveManualSelectionDestinationDialogButtonEvent
import via.rider.statemachine.events.idle.ClickInactiveManualSelectionOriginDialogButtonEvent
import via.rider.statemachine.events.idle.ClickManualSelectionDestinationListDialogCloseButtonEvent
import via.rider.statemachine.events.idle.ClickManualSelectionOriginListDialogCloseButtonEvent
import via.rider.statemachine.events.idle.ClickOriginAddressBubbleViewEvent
import via.rider.statemachine.events.idle.ClickOriginAddressViewEvent
import via.rider.statemachine.events.idle.ClickOriginOutOfZoneButtonEvent
import via.rider.statemachine.events.idle.ClickOriginSuggestionEvent
import via.rider.statemachine.events.idle.ClickOriginWhitelistSelectedEvent
import via.rider.statemachine.events.idle.ClickRefreshEmailVerificationEvent
import via.rider.statemachine.events.idle.ClickRefreshEmailVerificationFinishedEvent
import via.rider.statemachine.events.idle.ClickSearchDestinationAddressViewEvent
import via.rider.statemachine.events.idle.ClickSetDestinationEvent
import via.rider.statemachine.events.idle.ClickSetOnMapEvent
import via.rider.statemachine.events.idle.ClickSetOriginEvent
import via.rider.statemachine.events.idle.ClickSwapOriginAndDestinationEvent
import via.rider.statemachine.events.idle.DestinationAddressInputEditedEvent
import via.rider.statemachine.events.idle.DestinationAddressSuggestionsResponseEvent
import via.rider.statemachine.events.idle.DestinationGeocodeAddressResponseEvent
import via.rider.statemachine.events.idle.DestinationSuggestionsWithDetailsEvent
import via.rider.statemachine.events.idle.DropoffSuggestionClickEvent
import via.rider.statemachine.events.idle.DropoffSuggestionManualSelectionClickEvent
import via.rider.statemachine.events.idle.IdlePlusOneTypesErrorEvent
import via.rider.statemachine.events.idle.ManualSelectionDestinationErrorEvent
import via.rider.statemachine.events.idle.ManualSelectionDestinationResponseEvent
import via.rider.statemachine.events.idle.ManualSelectionOriginErrorEvent
import via.rider.statemachine.events.idle.ManualSelectionOriginResponseEvent
import via.rider.statemachine.events.idle.MapMoveToDropoffSuggestionFinishedEvent
import via.rider.statemachine.events.idle.OriginAddressInputEditedEvent
import via.rider.statemachine.events.idle.OriginAddressResponseEvent
import via.rider.statemachine.events.idle.OriginAddressSuggestionsResponseEvent
import via.rider.statemachine.events.idle.OriginSuggestionsWithDetailsEvent
import via.rider.statemachine.events.idle.PickupDropoffBottomStateChangedEvent
import via.rider.statemachine.events.idle.PickupDropoffBottomStateInitEvent
import via.rider.statemachine.events.idle.PlusOneTypesLoadingInTheBackgroundEvent
import via.rider.statemachine.events.idle.PlusOneTypesStoppedLoadingInTheBackgroundEvent
import via.rider.statemachine.events.idle.PoiSelectedEvent
import via.rider.statemachine.events.idle.ResetDestinationEvent
import via.rider.statemachine.events.idle.ResetOriginEvent
import via.rider.statemachine.events.idle.ShowOriginManualSelectionBeforeProposalEvent
import via.rider.statemachine.events.idle.SwapOriginAndDestinationFinishedEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterClickToEditOriginAddressEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasInEditOriginAddressEvent
import via.rider.statemachine.events.legacy.OnActivePersonaChangedEvent
import via.rider.statemachine.events.legacy.RefreshViewModelsFromLegacyEvent
import via.rider.statemachine.events.map.ClickCloseLineDetailsEvent
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationCanceledEvent
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationFinishedEvent
import via.rider.statemachine.events.map.ClickMapMarkerAnimationCanceledEvent
import via.rider.statemachine.events.map.ClickMapMarkerAnimationFinishedEvent
import via.rider.statemachine.events.map.ClickMapMarkerEvent
import via.rider.statemachine.events.map.ClickShowLineDetailsEvent
import via.rider.statemachine.events.map.MapMoveCanceledEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent
import via.rider.statemachine.events.map.MapMoveStartedEvent
import via.rider.statemachine.events.map.MapReadyEvent
import via.rider.statemachine.events.proposal.DeeplinkReceivedEvent
import via.rider.statemachine.events.proposal.preschedule.ClickExitAppDialogNegativeEvent
import via.rider.statemachine.events.proposal.preschedule.ClickExitAppDialogPositiveEvent
import via.rider.statemachine.events.proposal.preschedule.DestinationAddressPlaceDetailsRequestSentEvent
import via.rider.statemachine.events.toolbar.ChangePersonaErrorEvent
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent
import via.rider.statemachine.events.toolbar.ClickNegativeWavConfirmationEvent
import via.rider.statemachine.events.toolbar.ClickPositiveWavConfirmationEvent
import via.rider.statemachine.events.toolbar.ClickToolbarWavButtonEvent
import via.rider.statemachine.events.toolbar.PaymentMethodClickedEvent
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent
import via.rider.statemachine.events.toolbar.ProfileSwitcherClickedEvent
import via.rider.statemachine.events.toolbar.WavToggleUpdateErrorEvent
import via.rider.statemachine.events.toolbar.WavToggleUpdateResponseEvent
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesState
import via.rider.statemachine.states.idle.IdleExitAppDialogState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.WavToggleConfirmationDialogState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressBackPressedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressBackPressedState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.RequestingAddDestinationSuggestionToFavoriteAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInEditOriginAddressState
import via.rider.statemachine.states.interfaces.IdlePublicTransportationLineDetailsInterface
import via.rider.statemachine.states.interfaces.IdlePublicTransportationTimetableInterface
import via.smvvm.payload.AlertDialogPayload
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

@AutoEventHandler(events = [
    // all states
    KeyboardVisibilityChangeEvent::class, ClickActivityBackButtonEvent::class,

    // -------------------- suggestions --------------------
    OriginSuggestionsWithDetailsEvent::class,
    DestinationSuggestionsWithDetailsEvent::class,

    ClickOriginSuggestionEvent::class,
    ClickDestinationSuggestionEvent::class,
    ClickSetOriginEvent::class,
    ClickOriginAddressViewEvent::class,
    ClickDestinationAddressViewEvent::class,

    MapMoveStartedEvent::class,
    MapMoveFinishedEvent::class,
    MapMoveCanceledEvent::class,

    ResetOriginEvent::class,
    ResetDestinationEvent::class,

    ClickClearOriginAddressInputEvent::class,
    OriginAddressSuggestionsResponseEvent::class,
    DestinationAddressSuggestionsResponseEvent::class,

    ClickClearDestinationAddressInputEvent::class,
    OriginAddressInputEditedEvent::class,
    DestinationAddressInputEditedEvent::class,

    // -------------------- Person selection --------------------
    ClickIdleAddPassengerEvent::class,
    ClickIdleRemovePassengerEvent::class,

    OriginAddressResponseEvent::class,
    DestinationGeocodeAddressResponseEvent::class,

    PaymentMethodClickedEvent::class,
    ProfileSwitcherClickedEvent::class,
    ChangePersonaRequestSent::class,
    ChangePersonaErrorEvent::class,
    PersonaChangeResponseEvent::class,
    MapReadyEvent::class,
    ClickIdleCurrentLocationButtonEvent::class,
    DeeplinkReceivedEvent::class,

    CameraInZoneChangedEvent::class,

    ManualSelectionOriginResponseEvent::class,
    ManualSelectionOriginErrorEvent::class,
    ClickInactiveManualSelectionOriginDialogButtonEvent::class,
    ClickManualSelectionOriginListDialogCloseButtonEvent::class,
    ClickOriginWhitelistSelectedEvent::class,

    ClickSetDestinationEvent::class,
    ManualSelectionDestinationResponseEvent::class,
    ManualSelectionDestinationErrorEvent::class,
    ClickInactiveManualSelectionDestinationDialogButtonEvent::class,
    ClickManualSelectionDestinationListDialogCloseButtonEvent::class,
    ClickDestinationWhitelistSelectedEvent::class,
    ClickMapMarkerAnimationFinishedEvent::class,
    ClickMapMarkerAnimationCanceledEvent::class,

    PoiSelectedEvent::class,
    DropoffSuggestionClickEvent::class,
    DropoffSuggestionManualSelectionClickEvent::class,
    MapMoveToDropoffSuggestionFinishedEvent::class,

    ClickMapMarkerEvent::class,
    PickupDropoffBottomStateChangedEvent::class,
    ClickSetOnMapEvent::class,

    DestinationAddressPlaceDetailsRequestSentEvent::class,
    AddressPlaceDetailsResponseEvent::class,

    ClickOriginAddressBubbleViewEvent::class,
    ClickDestinationAddressBubbleViewEvent::class,

    ClickExitAppDialogPositiveEvent::class,
    ClickExitAppDialogNegativeEvent::class,
    ClickIdleChangePlusOneTypesDoneEvent::class,
    IdlePlusOneTypesErrorEvent::class,

    ClickSwapOriginAndDestinationEvent::class,
    SwapOriginAndDestinationFinishedEvent::class,
    OnActivePersonaChangedEvent::class,

    ClickOriginOutOfZoneButtonEvent::class,
    ClickDestinationOutOfZoneButtonEvent::class,
    ClickAddDestinationSuggestionToFavoriteEvent::class,
    ClickAddOriginSuggestionToFavoriteEvent::class,
    AddDestinationToFavoriteAddressPlaceDetailsResponseEvent::class,
    AddOriginToFavoriteAddressPlaceDetailsResponseEvent::class,
    AddedFavoriteFinishedEvent::class,
    ClickToolbarWavButtonEvent::class,
    ClickPositiveWavConfirmationEvent::class,
    ClickNegativeWavConfirmationEvent::class,
    WavToggleUpdateResponseEvent::class,
    WavToggleUpdateErrorEvent::class,

    ClickIdleLocationButtonWithGpsTurnedOffEvent::class,
    ClickIdleEnableLocationServicesDialogPositiveEvent::class,
    ClickIdleEnableLocationServicesDialogNegativeEvent::class,

    PickupDropoffBottomStateInitEvent::class,

    ClickDismissPoiSelectionAnimationFinishedEvent::class,
    ClickDismissPoiSelectionAnimationCanceledEvent::class,
    ShowOriginManualSelectionBeforeProposalEvent::class,

    UpdatedPermittedAreasInEditOriginAddressEvent::class,
    UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent::class,
    UpdatedPermittedAreasAfterClickToEditOriginAddressEvent::class,
    ClickRefreshEmailVerificationEvent::class,
    ClickRefreshEmailVerificationFinishedEvent::class,
    ClickSearchDestinationAddressViewEvent::class,
    RefreshViewModelsFromLegacyEvent::class,

    PlusOneTypesLoadingInTheBackgroundEvent::class,
    PlusOneTypesStoppedLoadingInTheBackgroundEvent::class,

    // -------------------- Public Transportation --------------------
    ClickShowLineDetailsEvent::class,
    ClickCloseLineDetailsEvent::class,
])
class IdleEventHandler : BaseLegacyEventHandler(), MainScreenEventHandler {

    override fun onClickDestinationAddressView(
        state: State<*>,
        event: ClickDestinationAddressViewEvent
    ): State<*> {
        // A destination address click leads to a state named for origin permitted areas; the edit
        // payload from the current state goes with it unchanged.
        val payload = state.getEditAddressPayload()
        return stateMachine.buildState(
            State.builder(UpdatePermittedAreasInEditOriginAddressState::class.java)
                .setPayload(payload)
        )
    }

    override fun onClickActivityBackButton(
        state: State<*>,
        event: ClickActivityBackButtonEvent
    ): State<*> {
        var state = state
        // Only SetOriginState and SetDestinationState match this first branch; subclasses of them
        // fall through to the later is-checks or to the final branch that returns the state
        // unchanged.
        state = if (state::class.java == SetOriginState::class.java || state::class.java == SetDestinationState::class.java) {
            val payload = state.payloadOf<IdleStatePayload>()
            val builder = AlertDialogPayload.Builder()
            builder.setMessage(R.string.wish_to_exit)
            builder.setPositiveButton(R.string.yes)
            builder.setNegativeButton(R.string.no)
            // The dialog is not cancelable, so it closes only through one of its two buttons,
            // which send the positive and negative exit events.
            builder.setCancelable(false)
            // The exit prompt is attached to the same IdleStatePayload, so the dialog state
            // carries the full idle data along with it.
            payload.alertDialogPayload = builder.build()
            stateMachine.buildState(
                State.builder(IdleExitAppDialogState::class.java)
                    .setPayload(payload)
            )
        } else if (state is EditDestinationAddressState || state is EditOriginAddressState) {
            // The branch depends on the flow setting and not on which edit state is current:
            // outside destination-first flow both EditOriginAddressState and
            // EditDestinationAddressState go to the origin back-pressed state.
            if (!repositoriesContainer.settingsManager.isDestinationFirstFlow()) {
                val payload = state.getEditAddressPayload()
                // With setReuseLastState(true) the state machine may reuse the last state instead
                // of building a new one.
                stateMachine.buildState(
                    State.builder(EditOriginAddressBackPressedState::class.java)
                        .setPayload(payload)
                        .setReuseLastState(true)
                )
            } else {
                // In destination-first flow, payloadOf is used and the payload must already be an
                // EditIdleAddressStatePayload.
                val payload = state.payloadOf<EditIdleAddressStatePayload>()
                buildState(EditDestinationAddressBackPressedState::class.java, payload, false)
            }
        } else if (state is SetOnMapDestinationState) {
            // Going back from set-on-map returns to the most recent EditDestinationAddressState in
            // history, with its edit payload, rather than to a fresh edit state.
            val lastStateOfType = stateMachine.getStateInHistoryByClassType(EditDestinationAddressState::class.java)
            if (lastStateOfType != null) {
                val payload = lastStateOfType.getEditAddressPayload()
                // The map position from the set-on-map state is carried back, so the edit screen
                // sees where the user left the map; a null payload or a null originLatLng skips
                // this step.
                state.payload?.originLatLng?.let {
                    payload.setCurrentMapLocation(it)
                }
                // Building from the class of the state found in history keeps its exact type,
                // which may be a subclass of EditDestinationAddressState.
                buildState(
                    (lastStateOfType as State<EditIdleAddressStatePayload>).javaClass,
                    payload,
                    false
                )
            } else {
                // With no earlier edit state in history, a destination edit state is built from
                // the boolean overload of buildState alone.
                buildState(EditDestinationAddressState::class.java, true)
            }
        } else if (state is SetOnMapOriginState) {
            buildState(EditOriginAddressState::class.java, true)
        } else if (state is IdlePublicTransportationLineDetailsInterface) {
            // Back from the line details state is handled as a close click, so both paths end in
            // the same state.
            onClickCloseLineDetails(state, ClickCloseLineDetailsEvent())
        } else if (state is IdlePublicTransportationTimetableInterface) {
            // Back from the timetable is handled as if the POI dismiss animation had finished, so
            // back skips that animation.
            onClickDismissPoiSelectionAnimationFinished(
                state,
                ClickDismissPoiSelectionAnimationFinishedEvent()
            )
        } else if (state is IdleChangePlusOneTypesState) {
            // Back from the passenger type selection returns to SetOriginState with the same idle
            // payload.
            val payload = state.payloadOf<IdleStatePayload>()
            buildState(SetOriginState::class.java, payload, false)
        } else {
            // States that match no branch stay as they are, so back is ignored there.
            state
        }
        return state
    }

    // A fresh PersonaChangeEventHandler is built for each event, with the current state and its
    // payload, so it keeps nothing from one persona event to the next.
    override fun onChangePersonaRequestSent(
        state: State<*>,
        event: ChangePersonaRequestSent
    ): State<*> = PersonaChangeEventHandler(
            generator = stateMachine, currentState = state,
            payload = state.payloadOf()
        ).onChangePersonaRequestSent(event)

    override fun onPersonaChangeResponse(
        state: State<*>,
        event: PersonaChangeResponseEvent
    ): State<*> = PersonaChangeEventHandler(
            generator = stateMachine, currentState = state,
            payload = state.payloadOf()
        ).onPersonaChangeResponse(event)

    override fun onClickAddDestinationSuggestionToFavorite(
        state: State<*>,
        event: ClickAddDestinationSuggestionToFavoriteEvent
    ): State<*> {
        // The chosen suggestion is stored on the edit payload, so the place details response can
        // find out which suggestion to mark as a favorite.
        val payload = state.getEditAddressPayload()
        val namedSuggestion = event.payload
        return stateMachine.buildState(
            State.builder(RequestingAddDestinationSuggestionToFavoriteAddressPlaceDetailsState::class.java)
                .setPayload(payload
                    .setAddToFavoriteSuggestion(namedSuggestion))
                .setReuseLastState(false)
        )
    }

    override fun onClickToolbarWavButton(
        state: State<*>,
        event: ClickToolbarWavButtonEvent,
    ): State<*> {
        val payload = state.payloadOf<IdleStatePayload>()
        // The current state is saved under WAV_TOGGLE_SAVED_STATE_KEY before the dialog opens, so
        // the WAV confirmation handlers can restore it; the dialog state takes only the idle
        // payload.
        stateMachine.savePreviousState(WAV_TOGGLE_SAVED_STATE_KEY, state)
        return buildState(WavToggleConfirmationDialogState::class.java, payload)
    }

    override fun onAddDestinationToFavoriteAddressPlaceDetailsResponse(
        state: State<*>,
        event: AddDestinationToFavoriteAddressPlaceDetailsResponseEvent
    ): State<*> {
        val payload = state.getEditAddressPayload()
        // The favorite's desc is used as the name for matching, so a suggestion is marked by name,
        // and every suggestion with that name may be marked.
        val name = event.payload.serializableFavorite.desc
        val suggestions = payload.destinationAddressesSuggestions
        markSuggestionAddedToFavorite(name, suggestions)
        // After the favorite is marked, control returns to destination editing with the updated
        // suggestion list in the payload.
        return stateMachine.buildState(
            State.builder(EditDestinationAddressState::class.java)
                .setPayload(payload)
        )
    }

    companion object {
        private val logger = ViaLogger.getLogger(IdleEventHandler::class.java)

        // If the user goes into WAV prompt state, we need to remember which state we were prior to changing
        const val WAV_TOGGLE_SAVED_STATE_KEY =
            "via.rider.statemachine.eventhandlers.IdleEventHandler.WAV_TOGGLE_SAVED_STATE_KEY"
    }
}
