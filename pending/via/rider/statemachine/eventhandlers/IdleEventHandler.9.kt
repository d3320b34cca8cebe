package via.rider.statemachine.eventhandlers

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
import via.rider.statemachine.states.idle.RequestingWavToggleInDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInOriginState
import via.rider.statemachine.states.idle.RequestingWavToggleInSetOnMapDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInSetOnMapOriginState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.WavToggleConfirmationDialogState
import via.rider.statemachine.states.idle.poi.DestinationPoiPublicTransportWithLineDetailsSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiPublicTransportWithLineDetailsSelectedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

/**
 * Every event in this list is routed to this handler, and only a few of them are overridden here.
 * Adding an event means listing it here as well.
 */
@AutoEventHandler(
    events = [
        KeyboardVisibilityChangeEvent::class,
        ClickActivityBackButtonEvent::class,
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
        ClickShowLineDetailsEvent::class,
        ClickCloseLineDetailsEvent::class
    ]
)
/**
 * Handles the events of the idle flow: picking origin and destination, address suggestions, the
 * wheelchair-accessible vehicle (WAV) toggle, line details, passenger types and favorites.
 */
class IdleEventHandler : BaseEventHandler(), StateEventHandler {

    // Opens line details for a public transport point of interest and keeps the current state so
    // it can be returned to.
    override fun onClickShowLineDetails(
        state: State<*>,
        event: ClickShowLineDetailsEvent
    ): State<*> {
        // The current state is stored under this literal key. Any code that reads it back must use
        // exactly the same string.
        stateMachine.savePreviousState(
            "via.rider.statemachine.eventhandlers.IdleEventHandler.PUBLIC_TRANSPORTATION_TIMETABLE_STATE_KEY",
            state
        )
        // Only SetOriginState leads to the origin variant. Every other state, including
        // SetDestinationState and the edit and set-on-map states, leads to the destination
        // variant.
        val destination = if (state is SetOriginState) {
            OriginPoiPublicTransportWithLineDetailsSelectedState::class.java
        } else {
            DestinationPoiPublicTransportWithLineDetailsSelectedState::class.java
        }
        // The payload is passed on as is, so the line-details state sees the same addresses and
        // suggestions.
        return stateMachine.buildState(
            State.builder(destination)
                .setPayload(state.getPayload())
        )
    }

    // Handles the server's answer to a WAV toggle request. It goes back to the state saved before
    // the confirmation dialog.
    override fun onWavToggleUpdateResponse(state: State<*>, event: WavToggleUpdateResponseEvent): State<*> {
        // Pop removes the saved entry, so a second response finds nothing and falls through to the
        // confirmation dialog state.
        val savedState = stateMachine.popSavedPreviousStateByKey(
            "via.rider.statemachine.eventhandlers.IdleEventHandler.WAV_TOGGLE_SAVED_STATE_KEY"
        )
        // The saved state is rebuilt with its own class and payload, not the current one.
        return if (savedState != null) {
            buildState(savedState.javaClass, savedState.payload)
        } else {
            // If no state was saved under the WAV key, the confirmation dialog state is built with
            // the current payload.
            buildState(WavToggleConfirmationDialogState::class.java, state.payloadOf())
        }
    }

    // Picks which requesting state to show from the state saved under the WAV key.
    override fun onClickPositiveWavConfirmation(state: State<*>, event: ClickPositiveWavConfirmationEvent): State<*> {
        val payload = state.payloadOf()

        // This reads the saved state without removing it, so onWavToggleUpdateResponse can still
        // pop it later. The else branch covers a missing entry, SetOriginState and any other
        // class, and all of them fall back to the origin variant.
        return when (val previousState = stateMachine.getSavedPreviousStateByKey(
            "via.rider.statemachine.eventhandlers.IdleEventHandler.WAV_TOGGLE_SAVED_STATE_KEY"
        )) {
            is SetOnMapOriginState -> buildState(RequestingWavToggleInSetOnMapOriginState::class.java, payload)
            is SetOnMapDestinationState -> buildState(RequestingWavToggleInSetOnMapDestinationState::class.java, payload)
            is SetDestinationState -> buildState(RequestingWavToggleInDestinationState::class.java, payload)
            else -> buildState(RequestingWavToggleInOriginState::class.java, payload)
        }
    }

    // The exit-app dialog is dismissed by returning to the state the machine recorded as previous.
    // Nothing new is built.
    override fun onClickExitAppDialogNegative(
        state: State<*>,
        event: ClickExitAppDialogNegativeEvent
    ): State<*> {
        return stateMachine.getPreviousState()
    }

    // Puts destination suggestions into the payload, biased by the current origin coordinates.
    override fun onDestinationAddressSuggestionsResponse(
        state: State<*>,
        event: DestinationAddressSuggestionsResponseEvent
    ): State<*> {
        val responseEventPayload = event.getPayload()
        // This is an exact class comparison, so subclasses of SetDestinationState take the
        // edit-payload branch below.
        return if (state.javaClass == SetDestinationState::class.java) {
            val payload = state.payloadOf().apply {
                // The origin coordinates and 300 are passed as the last two arguments here. Origin
                // suggestions pass null for both.
                destinationAddressesSuggestions = getAddressSuggestions(
                    state,
                    responseEventPayload.searchTerm,
                    responseEventPayload.addresses,
                    originLatLng,
                    300
                )
            }

            // Reuse of the last state is turned off, in the same way as in the other suggestion
            // handlers.
            stateMachine.buildState(
                State.builder(SetDestinationState::class.java)
                    .setPayload(payload)
                    .setReuseLastState(false)
            )
        } else {
            // Every state other than exactly SetDestinationState is treated as carrying an
            // edit-address payload.
            val payload = state.getEditAddressPayload().apply {
                destinationAddressesSuggestions = getAddressSuggestions(
                    state,
                    responseEventPayload.searchTerm,
                    responseEventPayload.addresses,
                    originLatLng,
                    300
                )
            }

            // Any subclass of EditDestinationAddressState is collapsed to that base class. Other
            // states keep their own class.
            val finalState = if (state is EditDestinationAddressState) EditDestinationAddressState::class.java else state.javaClass
            stateMachine.buildState(
                State.builder(finalState)
                    .setPayload(payload)
                    .setReuseLastState(false)
            )
        }
    }

    // Puts origin suggestions into the edit payload. No coordinates and no second argument are
    // passed, unlike the destination handler.
    override fun onOriginAddressSuggestionsResponse(
        state: State<*>,
        event: OriginAddressSuggestionsResponseEvent
    ): State<*> {
        val responseEventPayload = event.getPayload()
        val payload = state.getEditAddressPayload().apply {
            originAddressesSuggestions =
                getAddressSuggestions(
                    state,
                    responseEventPayload.searchTerm,
                    responseEventPayload.addresses,
                    null,
                    null
                )
        }

        // Same rule as for the destination: EditOriginAddressState subclasses collapse to the base
        // class, and any other state keeps its own class.
        val finalState = if (state is EditOriginAddressState) EditOriginAddressState::class.java else state.javaClass
        return stateMachine.buildState(
            State.builder(finalState)
                .setPayload(payload)
                .setReuseLastState(false)
        )
    }

    // Called when the passenger-type picker is closed. It copies the cached counts into the
    // payload and goes back to the starting idle state.
    override fun onClickIdleChangePlusOneTypesDone(
        state: State<*>,
        event: ClickIdleChangePlusOneTypesDoneEvent
    ): State<*> {
        val payload = state.payloadOf()
        // The counts are read from the response manager's cache, so they reflect what was cached
        // when this event arrived.
        val responseManager = getRepositoriesContainer().getConcessionPlusOneResponseManager()
        payload.passengersCount = responseManager.countCachedPassengers()
        payload.plusOneTypesItemsCount = responseManager.countCachedItems()
        // The destination-first setting decides which step the rider lands on: SetDestinationState
        // when it is on, SetOriginState otherwise.
        val stateType = if (!getRepositoriesContainer().settingsManager.isDestinationFirst()) SetOriginState::class.java else SetDestinationState::class.java
        return stateMachine.buildState(
            State.builder(stateType).setPayload(payload)
        )
    }

    // After a favorite is added, the payload is marked for a favorites refresh and the suggestions
    // of the current state are reloaded.
    override fun onAddedFavoriteFinished(state: State<*>, event: AddedFavoriteFinishedEvent): State<*> {
        val payload = state.payloadOf().apply { shouldRefreshFavorites = true }
        // This load runs for every state, but its result is only used in the SetDestinationState
        // branch.
        val suggestions = loadOriginSuggestions(true, state.getCorePayload())

        // SetDestinationState receives the suggestions loaded with true as its destination
        // suggestions.
        return if (state is SetDestinationState) {
            payload.destinationAddressesSuggestions = suggestions
            buildState(state.javaClass, payload)
        } else if (state is SetOriginState && state.payload is EditIdleAddressStatePayload) {
            val editIdleAddressStatePayload = state.payload as EditIdleAddressStatePayload
            // The origin list is loaded again with false and written into the state's own payload,
            // which is then used to build the state instead of the flagged payload.
            editIdleAddressStatePayload.originAddressesSuggestions = loadOriginSuggestions(false, state.getCorePayload())
            buildState(state.javaClass, editIdleAddressStatePayload)
        } else {
            // Any other state is rebuilt with the same class, carrying only the refresh flag.
            buildState(state.javaClass, payload)
        }
    }
}
