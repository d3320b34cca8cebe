package via.rider.statemachine.eventhandlers

import android.text.TextUtils
import com.google.android.gms.maps.model.LatLng
import via.rider.infra.logging.ViaLogger
import via.rider.model.MarkerType
import via.rider.model.SerializableFavorite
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
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToDropoffSuggestionLocationState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToManualSelectionState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToManualSelectionState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.MapMovingToSelectedDestinationAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.MapMovingToSelectedOriginAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.RequestingDestinationAddressAutoCompleteState
import via.rider.statemachine.states.loading.MapLoadingState
import via.rider.statemachine.states.loading.MapLoadingWithDeeplinkState
import via.rider.util.LatLngConverter
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

/**
 * Every event this handler reacts to must be listed here. An event left out of this list is not
 * routed to the handler, even if a matching method exists.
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
 * This is the event handler for the idle main screen. It maps each incoming event and the current
 * state to the next state, usually by editing the current payload and building a new state.
 */
class IdleEventHandler : BaseLegacyEventHandler(), MainScreenEventHandler {

    // Handles the place-details result for a chosen address. It has four outcomes: a
    // manual-selection polygon at the spot, a direct set when the other end of the ride is already
    // in zone, editing the other address, or moving the map when the spot is outside the permitted
    // areas.
    override fun onAddressPlaceDetailsResponse(state: State<*>, event: AddressPlaceDetailsResponseEvent): State<*> {
        var nextState: State<*>
        val payload: IdleStatePayload = payloadOf(state)
        // Any state other than SetOriginState is treated as setting the destination, so this
        // handler must only receive this event while setting the origin or the destination.
        val originSetup = state is SetOriginState
        // A null payload means no details came back. The handler then rebuilds the matching set
        // state and leaves the payload untouched.
        if (event.payload != null) {
            val selectedLocation: SerializableFavorite = event.payload!!.serializableFavorite
            val selectedLatLng = LatLng(selectedLocation.getLatitude(), selectedLocation.getLongitude())
            // The permitted-area check runs first. A spot outside every permitted area skips the
            // polygon and zone logic entirely and only moves the map there.
            val isLocationInPermittedAreas = LatLngConverter.isInPermittedAreas(repositoriesContainer, selectedLatLng)
            if (isLocationInPermittedAreas) {
                val favoriteLatLng = selectedLocation.latLng
                val manualSelectionPolygonByLocation =
                    repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(
                        LatLngConverter.toGoogleLatLng(favoriteLatLng)
                    )
                // When the location falls inside a manual-selection polygon, the rider must pick
                // an exact point within it. The address is therefore not set directly; the map
                // flies to the polygon instead.
                if (manualSelectionPolygonByLocation != null) {
                    payload.corePayload.keyboardOpen = false
                    payload.currentMapLocation = favoriteLatLng
                    // This is a fixed close zoom used when flying to the manual-selection polygon.
                    payload.cameraZoomLevel = 17.0f
                    val stateClass: Class<out State<*>>
                    if (originSetup) {
                        payload.originSelectedPolygon = manualSelectionPolygonByLocation
                        // The marker for the end being edited is removed so it does not sit on top
                        // of the polygon during selection.
                        payload.removeMarker(MarkerType.ORIGIN_MARKER)
                        stateClass = SetOnMapOriginMovingToManualSelectionState::class.java
                    } else {
                        payload.destinationManuallySelectedPolygon = manualSelectionPolygonByLocation
                        payload.removeMarker(MarkerType.DESTINATION_MARKER)
                        // While the destination is being picked, the origin marker is placed again
                        // from the payload so it stays visible. It is skipped when the origin, or
                        // its converted value, is null.
                        if (payload.getOriginLatLng() != null) {
                            val latLng: LatLng? = LatLngConverter.toGoogleLatLng(payload.getOriginLatLng())
                            if (latLng != null) {
                                payload.setMarker(MarkerType.ORIGIN_MARKER, latLng)
                            }
                        }
                        stateClass = SetOnMapDestinationMovingToManualSelectionState::class.java
                    }
                    // The state is built fresh instead of reusing the last one, so the
                    // moving-to-manual-selection state starts from this payload.
                    return this.stateMachine.buildState(
                        State.builder(stateClass).setPayload(payload).setReuseLastState(false)
                    )
                }
                // This saved state is only dropped on the path without a polygon. A state saved
                // for an earlier manual selection therefore cannot be restored after an ordinary
                // address was chosen.
                this.stateMachine.removeSavedPreviousStateByKey(
                    "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY"
                )
                // The other end of the ride decides whether the selection can be set right away
                val otherRidePlace: via.rider.frontend.entity.location.LatLng? =
                    if (originSetup) payload.destinationLatLng else payload.originLatLng
                // A null other end counts as out of zone. For example, choosing an origin before
                // any destination exists leads to editing the destination rather than setting the
                // origin.
                val isInZone = otherRidePlace != null &&
                    isLocationInZone(otherRidePlace.lat, otherRidePlace.lng, !originSetup)
                // Both ends are known and the other end is in zone, so the trip is marked ready
                // for a proposal and the keyboard is closed before the address is set.
                if (isInZone) {
                    payload.corePayload.keyboardOpen = false
                    payload.readyForProposal = true
                    if (originSetup) {
                        nextState = this.stateMachine.buildState(
                            State.builder(SetOriginState::class.java)
                                .setPayload(withOrigin(state, null, favoriteLatLng))
                        )
                    } else {
                        nextState = this.stateMachine.buildState(
                            State.builder(SetDestinationState::class.java)
                                .setPayload(withDestination(state, null, favoriteLatLng))
                        )
                    }
                } else {
                    // The target is the edit state for the opposite end. Picking the origin opens
                    // destination editing, and picking the destination opens origin editing.
                    val builder = State.builder(if (originSetup) EditDestinationAddressState::class.java else EditOriginAddressState::class.java)
                    // The chosen location is written into the edit payload before the state is
                    // built, so the new edit screen already holds it.
                    val editPayload = getEditAddressPayload(state)
                    if (originSetup) {
                        editPayload.setOriginLatLng(favoriteLatLng)
                    } else {
                        editPayload.setDestinationLatLng(favoriteLatLng)
                    }
                    editPayload.setDestinationAddressesSuggestions(
                        loadOriginSuggestions(true, getCorePayload(state))
                    )
                    nextState = buildState(builder.setPayload(editPayload))
                }
            } else {
                // Outside the permitted areas, only the map position changes. No origin or
                // destination coordinates are written here.
                payload.currentMapLocation = via.rider.frontend.entity.location.LatLng(
                    selectedLocation.getLatitude(),
                    selectedLocation.getLongitude()
                )
                if (originSetup) {
                    nextState = this.stateMachine.buildState(
                        State.builder(MapMovingToSelectedOriginAddressSuggestionState::class.java).setPayload(payload)
                    )
                } else {
                    nextState = this.stateMachine.buildState(
                        State.builder(MapMovingToSelectedDestinationAddressSuggestionState::class.java).setPayload(payload)
                    )
                }
            }
        } else {
            if (originSetup) {
                nextState = buildState(SetOriginState::class.java, true)
            } else {
                nextState = buildState(SetDestinationState::class.java, true)
            }
        }
        return nextState
    }

    override fun onDeeplinkReceived(state: State<*>, event: DeeplinkReceivedEvent): State<*> {
        var nextState: State<*>
        // A deeplink arriving while the map is still loading is carried into the
        // loading-with-deeplink state instead of being handled now.
        if (state is MapLoadingState) {
            nextState = this.stateMachine.buildState(
                State.builder(MapLoadingWithDeeplinkState::class.java).setPayload(event.payload)
            )
        } else {
            // Otherwise the current state is saved under this key before switching to the deeplink
            // flow, so it can be returned to afterwards.
            this.stateMachine.savePreviousState(
                "via.rider.statemachine.eventhandlers.IdleEventHandler.PROPOSAL_DEEPLINK_RECEIVED_STATE_KEY",
                state
            )
            nextState =
                buildDeeplinkState(event.payload.proposalDeeplink, state, null)
        }
        return nextState
    }

    // The out-of-zone destination button behaves exactly like clicking the destination address
    // view.
    override fun onClickDestinationOutOfZoneButton(
        state: State<*>,
        event: ClickDestinationOutOfZoneButtonEvent
    ): State<*> {
        return onClickDestinationAddressView(state, event)
    }

    // Once permitted areas are refreshed after the click to edit the origin, the origin edit state
    // is built.
    override fun onUpdatedPermittedAreasAfterClickToEditOriginAddress(
        state: State<*>,
        event: UpdatedPermittedAreasAfterClickToEditOriginAddressEvent
    ): State<*> {
        return buildEditOriginAddressState(state)
    }

    override fun onRefreshViewModelsFromLegacy(
        state: State<*>,
        event: RefreshViewModelsFromLegacyEvent
    ): State<*> {
        // This rebuilds the same state class with its current payload, so view models pick up
        // changes made outside the state machine.
        return buildState(state.javaClass, state.getPayload(), true)
    }

    // The destination coordinates are written before the transition, so the moving state reads the
    // suggestion's location from the payload.
    override fun onDropoffSuggestionClick(state: State<*>, event: DropoffSuggestionClickEvent): State<*> {
        val payload: IdleStatePayload = payloadOf(state)
        payload.setDestinationLatLng(event.payload.serializableFavorite.latLng)
        return buildState(
            State.builder(SetDestinationMovingToDropoffSuggestionLocationState::class.java)
                .setPayload(payload)
        )
    }

    override fun onDestinationAddressInputEdited(
        state: State<*>,
        event: DestinationAddressInputEditedEvent
    ): State<*> {
        // The input text is stored in the edit payload on every edit, including when it is empty.
        val payload: EditIdleAddressStatePayload = getEditAddressPayload(state)
        payload.setDestinationAddressInputText(event.payload)
        var nextState: State<*>
        // TextUtils.isEmpty is true for both null and empty text. In that case no autocomplete
        // request is made, and the current state is rebuilt with the cleared text.
        if (TextUtils.isEmpty(event.payload)) {
            nextState = this.stateMachine.buildState(
                State.builder(state.javaClass).setPayload(payload).setReuseLastState(false)
            )
        } else {
            // Non-empty text always starts a new autocomplete request. The last state is not
            // reused, so each edit produces a fresh requesting state.
            nextState = this.stateMachine.buildState(
                State.builder(RequestingDestinationAddressAutoCompleteState::class.java)
                    .setPayload(payload).setReuseLastState(false)
            )
        }
        return nextState
    }

    companion object {
        private val logger = ViaLogger.getLogger(IdleEventHandler::class.java)
    }
}
