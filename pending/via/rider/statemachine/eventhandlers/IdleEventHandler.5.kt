package via.rider.statemachine.eventhandlers

import via.rider.frontend.entity.ride.RideLocation
import via.rider.frontend.response.ManualSelectionWhitelistsResponse
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ListUtils
import via.rider.model.AddressEntity
import via.rider.model.SerializableSuggestion
import via.rider.model.ManualSelectionDialogDetails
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
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.payload.PlusOneTypesEventPayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesErrorDialogState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.ManualSelectionInactiveOriginState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.ShowManualSelectionOriginState
import via.rider.statemachine.states.idle.WavToggleConfirmationDialogState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.RequestingAddOriginSuggestionToFavoriteAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInClickToEditOriginAddressState
import via.rider.util.LatLngConverter
import via.statemachine.State
import via.statemachine.TypeAndPayload
import via.statemachine.annotations.AutoEventHandler

@AutoEventHandler(events = arrayOf(KeyboardVisibilityChangeEvent::class, ClickActivityBackButtonEvent::class, OriginSuggestionsWithDetailsEvent::class, DestinationSuggestionsWithDetailsEvent::class, ClickOriginSuggestionEvent::class, ClickDestinationSuggestionEvent::class, ClickSetOriginEvent::class, ClickOriginAddressViewEvent::class, ClickDestinationAddressViewEvent::class, MapMoveStartedEvent::class, MapMoveFinishedEvent::class, MapMoveCanceledEvent::class, ResetOriginEvent::class, ResetDestinationEvent::class, ClickClearOriginAddressInputEvent::class, OriginAddressSuggestionsResponseEvent::class, DestinationAddressSuggestionsResponseEvent::class, ClickClearDestinationAddressInputEvent::class, OriginAddressInputEditedEvent::class, DestinationAddressInputEditedEvent::class, ClickIdleAddPassengerEvent::class, ClickIdleRemovePassengerEvent::class, OriginAddressResponseEvent::class, DestinationGeocodeAddressResponseEvent::class, PaymentMethodClickedEvent::class, ProfileSwitcherClickedEvent::class, ChangePersonaRequestSent::class, ChangePersonaErrorEvent::class, PersonaChangeResponseEvent::class, MapReadyEvent::class, ClickIdleCurrentLocationButtonEvent::class, DeeplinkReceivedEvent::class, CameraInZoneChangedEvent::class, ManualSelectionOriginResponseEvent::class, ManualSelectionOriginErrorEvent::class, ClickInactiveManualSelectionOriginDialogButtonEvent::class, ClickManualSelectionOriginListDialogCloseButtonEvent::class, ClickOriginWhitelistSelectedEvent::class, ClickSetDestinationEvent::class, ManualSelectionDestinationResponseEvent::class, ManualSelectionDestinationErrorEvent::class, ClickInactiveManualSelectionDestinationDialogButtonEvent::class, ClickManualSelectionDestinationListDialogCloseButtonEvent::class, ClickDestinationWhitelistSelectedEvent::class, ClickMapMarkerAnimationFinishedEvent::class, ClickMapMarkerAnimationCanceledEvent::class, PoiSelectedEvent::class, DropoffSuggestionClickEvent::class, DropoffSuggestionManualSelectionClickEvent::class, MapMoveToDropoffSuggestionFinishedEvent::class, ClickMapMarkerEvent::class, PickupDropoffBottomStateChangedEvent::class, ClickSetOnMapEvent::class, DestinationAddressPlaceDetailsRequestSentEvent::class, AddressPlaceDetailsResponseEvent::class, ClickOriginAddressBubbleViewEvent::class, ClickDestinationAddressBubbleViewEvent::class, ClickExitAppDialogPositiveEvent::class, ClickExitAppDialogNegativeEvent::class, ClickIdleChangePlusOneTypesDoneEvent::class, IdlePlusOneTypesErrorEvent::class, ClickSwapOriginAndDestinationEvent::class, SwapOriginAndDestinationFinishedEvent::class, OnActivePersonaChangedEvent::class, ClickOriginOutOfZoneButtonEvent::class, ClickDestinationOutOfZoneButtonEvent::class, ClickAddDestinationSuggestionToFavoriteEvent::class, ClickAddOriginSuggestionToFavoriteEvent::class, AddDestinationToFavoriteAddressPlaceDetailsResponseEvent::class, AddOriginToFavoriteAddressPlaceDetailsResponseEvent::class, AddedFavoriteFinishedEvent::class, ClickToolbarWavButtonEvent::class, ClickPositiveWavConfirmationEvent::class, ClickNegativeWavConfirmationEvent::class, WavToggleUpdateResponseEvent::class, WavToggleUpdateErrorEvent::class, ClickIdleLocationButtonWithGpsTurnedOffEvent::class, ClickIdleEnableLocationServicesDialogPositiveEvent::class, ClickIdleEnableLocationServicesDialogNegativeEvent::class, PickupDropoffBottomStateInitEvent::class, ClickDismissPoiSelectionAnimationFinishedEvent::class, ClickDismissPoiSelectionAnimationCanceledEvent::class, ShowOriginManualSelectionBeforeProposalEvent::class, UpdatedPermittedAreasInEditOriginAddressEvent::class, UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent::class, UpdatedPermittedAreasAfterClickToEditOriginAddressEvent::class, ClickRefreshEmailVerificationEvent::class, ClickRefreshEmailVerificationFinishedEvent::class, ClickSearchDestinationAddressViewEvent::class, RefreshViewModelsFromLegacyEvent::class, PlusOneTypesLoadingInTheBackgroundEvent::class, PlusOneTypesStoppedLoadingInTheBackgroundEvent::class, ClickShowLineDetailsEvent::class, ClickCloseLineDetailsEvent::class))
class IdleEventHandler : BaseLegacyEventHandler(), MainScreenEventHandler {
    private val logger: ViaLogger = ViaLogger.getLogger(IdleEventHandler::class.java)

    override fun onClickManualSelectionDestinationListDialogCloseButton(state: State<*>, event: ClickManualSelectionDestinationListDialogCloseButtonEvent): State<*> {
        // Popping removes the saved manual selection state, so a second close with nothing saved
        // falls through to SetDestinationState.
        val savedState = popSavedManualSelectionState()
        var nextState:State<*>?=null
        if (savedState!=null){
             // Only the saved state's class is passed, with setReuseLastState(true). The state
             // machine's last state of that type supplies the content, not the current payload.
             nextState = buildState(State.builder(savedState.javaClass).setReuseLastState(true))
        }
        else {
            val payload: IdleStatePayload = payloadOf(state)
            // A null event payload leaves destinationAddress as it was. Otherwise the label fills
            // all three AddressEntity fields, so every text shown for the destination is that same
            // label.
            if (event.getPayload() != null) {
                payload.destinationAddress = AddressEntity(
                    event.getPayload().getLabel(),
                    event.getPayload().getLabel(),
                    event.getPayload().getLabel()
                )
            }
            nextState = buildState(State.builder(SetDestinationState::class.java).setPayload(payload))

        }
        // Both branches assign nextState, so the non-null assertion throws only if buildState
        // itself returns null.
        return nextState!!
    }

    override fun onClickDestinationAddressBubbleView(state: State<*>, event: ClickDestinationAddressBubbleViewEvent): State<*> {
        // A tap on the bubble is handled exactly like a tap on the destination address view, so
        // both stay in step.
        return onClickDestinationAddressView(state, event)
    }

    override fun onManualSelectionOriginResponse(state: State<*>, event: ManualSelectionOriginResponseEvent): State<*> {
        val payload: IdleStatePayload = payloadOf(state)
        val data: ManualSelectionWhitelistsResponse = event.getPayload()
        var nextState: State<*>? = null
        // An inactive service always wins, whatever locations the response carries. The header and
        // body from the response become the dialog text.
        if (!data.isServiceActive()) {
            payload.manualSelectionInactiveDialogDetails = ManualSelectionDialogDetails(
                data.getServiceInactiveErrorHeader(),
                data.getServiceInactiveErrorBody()
            )
            nextState =
                stateMachine.buildState(State.builder(ManualSelectionInactiveOriginState::class.java).setPayload(payload))
        } else {
            val locations = data.getLocations()
            // With no whitelist or a single entry there is nothing to choose from, so the origin is applied directly
            if (ListUtils.isEmpty(locations) || locations.size == 1) {
                // An empty whitelist passes null to applyOriginLocation. A single-entry whitelist
                // passes its only element. Whatever applyOriginLocation does with null decides the
                // origin here.
                val location: RideLocation? = if (ListUtils.isEmpty(locations)) null else locations[0]
                applyOriginLocation(payload, location)
                nextState =
                    buildDestinationSelectionState(payload, LatLngConverter.toMapLatLng(payload.originLatLng))
            } else {
                // For two or more entries, the whole response is stored so the manual selection
                // screen can list the choices. The map is centred on the current origin while the
                // user chooses.
                payload.whitelistResponse = event.getPayload()
                payload.currentMapLocation = payload.originLatLng
                nextState =
                    stateMachine.buildState(State.builder(ShowManualSelectionOriginState::class.java).setPayload(payload))
            }
        }
        // Every branch above assigns nextState; the assertion holds as long as
        // stateMachine.buildState and buildDestinationSelectionState return non-null.
        return nextState!!
    }

    override fun onIdlePlusOneTypesError(state: State<*>, event: IdlePlusOneTypesErrorEvent): State<*> {

        // The payload returned by withErrorDialog, not the incoming state's payload, backs the
        // error dialog state.
        val nextState = withErrorDialog(state,event)
        return stateMachine.buildState(
            State.builder(IdleChangePlusOneTypesErrorDialogState::class.java).setPayload(nextState)
        )

    }

    override fun onKeyboardVisibilityChange(state: State<*>, event: KeyboardVisibilityChangeEvent): State<*> {
        // The keyboard flag is written into the core payload of whichever payload type the state
        // holds. The same state class is then rebuilt with that same payload object.
        val open = event.getPayload()
        val currentPayload = state.getPayload()
        var payload: CorePayload? = null
        if (currentPayload is IdleStatePayload) {
            payload = (state.getPayload() as IdleStatePayload).getCorePayload()
        } else if (currentPayload is ProposalStatePayload) {
            payload = (state.getPayload() as ProposalStatePayload).getCorePayload()
        }

        // Any payload type other than IdleStatePayload or ProposalStatePayload leaves the flag
        // unchanged, but the state is still rebuilt.
        if (payload != null) {
            payload.setKeyboardOpen(open)
        }
        // The rebuild uses currentPayload, not the CorePayload that was modified, because the core
        // payload lives inside it.
        return buildState(state.javaClass, currentPayload)
    }

    override fun onClickOriginAddressView(state: State<*>, event: ClickOriginAddressViewEvent): State<*> {
        // The edit payload is built from the current state before permitted areas are updated for
        // editing the origin.
        val payload: EditIdleAddressStatePayload = getEditAddressPayload(state)
        return stateMachine.buildState(State.builder(UpdatePermittedAreasInClickToEditOriginAddressState::class.java).setPayload(payload))
    }

    override fun onClickDismissPoiSelectionAnimationCanceled(state: State<*>, event: ClickDismissPoiSelectionAnimationCanceledEvent): State<*> {
        // Rebuilding the current state's own class from its last saved instance keeps the screen
        // unchanged when the dismiss animation is cancelled.
        return stateMachine.buildState(State.builder(state.javaClass).setReuseLastState(true))
    }

    override fun onClickAddOriginSuggestionToFavorite(state: State<*>, event: ClickAddOriginSuggestionToFavoriteEvent): State<*> {
        val payload: EditIdleAddressStatePayload = getEditAddressPayload(state)
        val addedSuggestion: SerializableSuggestion? = event.getPayload()
        // setReuseLastState(false) makes the requesting state use this payload, carrying the
        // chosen suggestion, instead of a cached instance. A null suggestion is passed through as
        // is.
        return stateMachine.buildState(
            State.builder(RequestingAddOriginSuggestionToFavoriteAddressPlaceDetailsState::class.java).setPayload(
                payload.setAddToFavoriteSuggestion(addedSuggestion)
            ).setReuseLastState(false)
        )
    }

    override fun onWavToggleUpdateError(state: State<*>, event: WavToggleUpdateErrorEvent): State<*> {
        // Go back to the state saved before the WAV toggle request, if there is one
        val savedWavState: TypeAndPayload? = stateMachine.popSavedPreviousStateByKey(
            "via.rider.statemachine.eventhandlers.IdleEventHandler.WAV_TOGGLE_SAVED_STATE_KEY"
        )
        var restoredState: State<*>? = null
        if (savedWavState != null) {
            restoredState = buildState(savedWavState.javaClass, savedWavState.getPayload())
        } else {
            // With nothing saved, the confirmation dialog is shown again over the current idle
            // payload.
            val payload: IdleStatePayload = payloadOf(state)
            restoredState = buildState(WavToggleConfirmationDialogState::class.java, payload)
        }
        return restoredState!!
    }

    override fun onClickClearDestinationAddressInput(state: State<*>, event: ClickClearDestinationAddressInputEvent): State<*> {
        val payload: EditIdleAddressStatePayload = getEditAddressPayload(state)
        // The input text is cleared before suggestions are reloaded, so the list matches an empty
        // query.
        payload.destinationAddressInputText = ""
        payload.destinationAddressesSuggestions = loadOriginSuggestions(true, getCorePayload2(state))
        // setReuseLastState(false) forces the edit state to take the cleared payload instead of
        // restoring earlier input.
        return stateMachine.buildState(
            State.builder(EditDestinationAddressState::class.java).setPayload(payload)
                .setReuseLastState(false)
        )
    }

    override fun onPlusOneTypesStoppedLoadingInTheBackground(
        state: State<*>,
        event: PlusOneTypesStoppedLoadingInTheBackgroundEvent
    ): State<*> {
        // Only IdleState instances are updated. Any other state is returned unchanged, so a late
        // stop event cannot rewrite a state that has moved on.
        if (state is IdleState) {
            val payload: IdleStatePayload = payloadOf(state)
            // The loading flag is cleared even when the event carries no counts.
            payload.setPlusOneTypesLoadingInTheBackground(false)
            val eventPayload: PlusOneTypesEventPayload? = event.getPayload()
            if (eventPayload != null) {
                payload.passengersCount = eventPayload.getPassengersCount()
                val itemsCount: Int? = eventPayload.getItemsCount()
                // A missing item count is stored as 0, not null. For example, a payload with 2
                // passengers and no item count gives passengersCount 2 and plusOneTypesItemsCount
                // 0.
                payload.plusOneTypesItemsCount = if (itemsCount != null) itemsCount.toInt() else 0
            }
            return buildState(state.javaClass, payload)
        }
        return state
    }
}
