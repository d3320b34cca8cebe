package via.rider.statemachine.eventhandlers

import android.text.TextUtils
import via.rider.infra.utils.ListUtils
import via.rider.model.MarkerType
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.statemachine.analytics.events.proposal.GetProposalResponseAnalytics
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
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.SwapDestinationToOriginState
import via.rider.statemachine.states.idle.suggestions.SwapOriginToDestinationState
import via.statemachine.State
import via.statemachine.analytics.AnalyticsContext
import via.statemachine.annotations.AutoEventHandler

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
 * Handles every event listed in the annotation while the rider is in the idle flow. Each handler
 * returns the state to move to, which is either a newly built state, one taken from history, or
 * the previous state.
 */
class IdleEventHandler : BaseEventHandler(), StateEventHandler {

    companion object;

    override fun onUpdatedPermittedAreasAfterSelectedOriginAddressSuggestion(state: State<*>, event: UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent): State<*> {
        val payload = state.getEditAddressPayload()
        // The keyboard is marked open before the payload is passed on, so the destination edit
        // state starts ready for typing.
        payload.corePayload.keyboardOpen = true
        // The list is loaded with the core payload of the incoming state and stored as the
        // destination suggestions shown by EditDestinationAddressState.
        payload.destinationAddressesSuggestions = loadOriginSuggestions(true, state.getCorePayload())
        return stateMachine.buildState(State.builder(EditDestinationAddressState::class.java)
                .setPayload(payload))
    }

    // Declining to enable location services builds no new state; the machine simply goes back to
    // the state it was in before the dialog.
    override fun onClickIdleEnableLocationServicesDialogNegative(state: State<*>, event: ClickIdleEnableLocationServicesDialogNegativeEvent) = stateMachine.previousState

    override fun onResetDestination(state: State<*>, event: ResetDestinationEvent): State<*> {
        val payload = getIdleStatePayload(state)

        // Analytics left over from the previous proposal are cleared, and the flow start time is
        // set to now and pushed back. The next request flow is then timed from this reset, not
        // from the earlier one.
        AnalyticsContext.getInstance().clearAllForAnalyticsLog(GetProposalResponseAnalytics::class.java)
        RequestedPickupDropoffEvent.getFromAnalyticsContext().apply {
            flowStartTs = System.currentTimeMillis()
            pushToAnalyticsContext()
        }

        // This returns to SetDestinationState with the last state reused, carrying the current
        // idle payload.
        return stateMachine.buildState(State.builder(SetDestinationState::class.java)
                .setReuseLastState(true)
                .setPayload(payload))
    }

    override fun onPlusOneTypesLoadingInTheBackground(state: State<*>, event: PlusOneTypesLoadingInTheBackgroundEvent): State<*> {
        val payload = getIdleStatePayload(state)
        // Only the loading flag changes. The state keeps its current class and is rebuilt with it.
        payload.isPlusOneTypesLoadingInTheBackground = true
        // The cast to an IdleState class is unchecked, so this handler relies on being reached
        // only from an IdleState subclass.
        return buildState((state.javaClass as Class<out IdleState>), payload)
    }

    override fun onUpdatedPermittedAreasInEditOriginAddress(state: State<*>, event: UpdatedPermittedAreasInEditOriginAddressEvent): State<*> {
        // If an EditDestinationAddressState exists in history, that instance is returned with its
        // payload updated in place. Only when none exists is a new edit state built from the idle
        // payload.
        val historyState = stateMachine.getStateInHistoryByClassType(EditDestinationAddressState::class.java)
        val idleStatePayload = getIdleStatePayload(state)
        // Reuse the destination edit state from history when there is one, updating its payload in place
        return historyState?.apply {
            (payload as EditIdleAddressStatePayload).apply {
                // These fields are copied from the current idle payload so that the reused edit
                // state shows the present sheet position, map location, origin and passenger
                // counts, not the values it held when it was pushed to history.
                corePayload.keyboardOpen = true
                corePayload.bottomSheetState = idleStatePayload.bottomSheetState
                currentMapLocation = idleStatePayload.currentMapLocation
                originAddress = idleStatePayload.originAddress
                originLatLng = idleStatePayload.originLatLng
                passengersCount = idleStatePayload.passengersCount
                plusOneTypesItemsCount = idleStatePayload.plusOneTypesItemsCount
                // Suggestions are reloaded only when the list is empty or no destination text has
                // been typed. A typed query that still has results keeps them.
                if (ListUtils.isEmpty(destinationAddressesSuggestions) || TextUtils.isEmpty(destinationAddressInputText)) {
                    destinationAddressesSuggestions = loadOriginSuggestions(true, state.getCorePayload())
                }
            }
        } ?: let {
            // The keyboard flag is set on the idle payload before it is copied into the edit
            // payload, so the new edit state opens with the keyboard shown.
            idleStatePayload.keyboardOpen = true
            val editPayload = EditIdleAddressStatePayload(idleStatePayload).apply {
                destinationAddressesSuggestions = loadOriginSuggestions(true, state.getCorePayload())
            }
            stateMachine.buildState(State.builder(EditDestinationAddressState::class.java)
                    .setPayload(editPayload))
        }
    }

    override fun onClickSwapOriginAndDestination(state: State<*>, event: ClickSwapOriginAndDestinationEvent): State<*> {
        val payload = state.getEditAddressPayload()
        // The swap state depends on where the user is. Editing the origin leads to
        // SwapOriginToDestinationState, and any other state, including editing the destination,
        // leads to SwapDestinationToOriginState.
        val buildStateClass = (if (state is EditOriginAddressState) SwapOriginToDestinationState::class.java else SwapDestinationToOriginState::class.java)
        // Every origin field is saved before any assignment below. Each pair then overwrites the
        // origin side first, so without these copies the destination would get back its own
        // values.
        val firstOriginAddress = payload.originAddress
        val firstOriginAddressInputText = payload.originAddressInputText
        val firstOriginCurrentSuggestion = payload.selectedOriginSuggestion
        val firstOriginAddressesSuggestion = payload.originAddressesSuggestions
        val firstOriginLatLng = payload.originLatLng
        val firstOriginMarker = payload.getMarker(MarkerType.ORIGIN_MARKER)

        payload.originAddress = payload.destinationAddress
        payload.destinationAddress = firstOriginAddress

        payload.originAddressInputText = payload.destinationAddressInputText
        payload.destinationAddressInputText = firstOriginAddressInputText

        payload.selectedOriginSuggestion = payload.selectedDestinationSuggestion
        payload.selectedDestinationSuggestion = firstOriginCurrentSuggestion

        payload.originAddressesSuggestions = payload.destinationAddressesSuggestions
        payload.destinationAddressesSuggestions = firstOriginAddressesSuggestion

        payload.originLatLng = payload.destinationLatLng
        payload.destinationLatLng = firstOriginLatLng

        // The markers are swapped the same way. The destination marker is read here, before the
        // next line overwrites it with the saved origin marker.
        payload.setMarker(MarkerType.ORIGIN_MARKER, payload.getMarker(MarkerType.DESTINATION_MARKER))
        payload.setMarker(MarkerType.DESTINATION_MARKER, firstOriginMarker)

        // The swapped payload object itself is handed to the new state, so the exchanged fields
        // are what that state starts with.
        return stateMachine.buildState(State.builder(buildStateClass)
                .setPayload(payload))
    }
    override fun onAddOriginToFavoriteAddressPlaceDetailsResponse(state: State<*>, event: AddOriginToFavoriteAddressPlaceDetailsResponseEvent): State<*> {
        // Get Payload
        val payload =  state.getEditAddressPayload()

        // Handle the place details response
        val description = event.payload.serializableFavorite.desc
        // The origin suggestion whose description matches the saved favorite is marked as added.
        // The destination list is left untouched.
        markSuggestionAddedToFavorite(description, payload.originAddressesSuggestions)

        // Change states
        return stateMachine.buildState(State.builder(EditOriginAddressState::class.java)
                .setPayload(payload))
    }

    // The address from the response is written into the idle payload before the state kind is
    // checked.
    override fun onOriginAddressResponse(state: State<*>, event: OriginAddressResponseEvent): State<*> {
        val payload = getIdleStatePayload(state)
        val originAddress = event.payload.address
        payload.originAddress = originAddress
        // Only IdleState subclasses are rebuilt from the payload that now holds the new origin
        // address, and they get a fresh state instead of reusing the last one. Any other state is
        // rebuilt from its own state.payload as it stands, with the last state reused.
        return if (state is IdleState) {
            stateMachine.buildState(State.builder(state.javaClass)
                    .setPayload(payload)
                    .setReuseLastState(false))
        } else {
            stateMachine.buildState(State.builder(state.javaClass)
                    .setPayload(state.payload)
                    .setReuseLastState(true))
        }
    }
}
