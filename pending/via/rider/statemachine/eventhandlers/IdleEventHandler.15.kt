package via.rider.statemachine.eventhandlers

import com.google.android.gms.maps.model.LatLng
import via.rider.frontend.entity.location.ManualSelectionPolygon
import via.rider.infra.utils.ObjectUtils
import via.rider.model.AddressEntity
import via.rider.model.MarkerType
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.repository.PoiDataRepository
import via.rider.repository.entities.PoiEntity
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
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToManualSelectionState
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.RequestingDestinationAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.RequestingOriginAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasAfterSelectingOriginAddressSuggestionState
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.util.PoiUtils
import via.rider.util.LatLngConverter
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

@AutoEventHandler(events = [KeyboardVisibilityChangeEvent::class, ClickActivityBackButtonEvent::class,
    OriginSuggestionsWithDetailsEvent::class, DestinationSuggestionsWithDetailsEvent::class,
    ClickOriginSuggestionEvent::class, ClickDestinationSuggestionEvent::class, ClickSetOriginEvent::class,
    ClickOriginAddressViewEvent::class, ClickDestinationAddressViewEvent::class, MapMoveStartedEvent::class,
    MapMoveFinishedEvent::class, MapMoveCanceledEvent::class, ResetOriginEvent::class, ResetDestinationEvent::class,
    ClickClearOriginAddressInputEvent::class, OriginAddressSuggestionsResponseEvent::class,
    DestinationAddressSuggestionsResponseEvent::class, ClickClearDestinationAddressInputEvent::class,
    OriginAddressInputEditedEvent::class, DestinationAddressInputEditedEvent::class, ClickIdleAddPassengerEvent::class,
    ClickIdleRemovePassengerEvent::class, OriginAddressResponseEvent::class,
    DestinationGeocodeAddressResponseEvent::class, PaymentMethodClickedEvent::class,
    ProfileSwitcherClickedEvent::class, ChangePersonaRequestSent::class, ChangePersonaErrorEvent::class,
    PersonaChangeResponseEvent::class, MapReadyEvent::class, ClickIdleCurrentLocationButtonEvent::class,
    DeeplinkReceivedEvent::class, CameraInZoneChangedEvent::class, ManualSelectionOriginResponseEvent::class,
    ManualSelectionOriginErrorEvent::class, ClickInactiveManualSelectionOriginDialogButtonEvent::class,
    ClickManualSelectionOriginListDialogCloseButtonEvent::class, ClickOriginWhitelistSelectedEvent::class,
    ClickSetDestinationEvent::class, ManualSelectionDestinationResponseEvent::class,
    ManualSelectionDestinationErrorEvent::class, ClickInactiveManualSelectionDestinationDialogButtonEvent::class,
    ClickManualSelectionDestinationListDialogCloseButtonEvent::class, ClickDestinationWhitelistSelectedEvent::class,
    ClickMapMarkerAnimationFinishedEvent::class, ClickMapMarkerAnimationCanceledEvent::class, PoiSelectedEvent::class,
    DropoffSuggestionClickEvent::class, DropoffSuggestionManualSelectionClickEvent::class,
    MapMoveToDropoffSuggestionFinishedEvent::class, ClickMapMarkerEvent::class,
    PickupDropoffBottomStateChangedEvent::class, ClickSetOnMapEvent::class,
    DestinationAddressPlaceDetailsRequestSentEvent::class, AddressPlaceDetailsResponseEvent::class,
    ClickOriginAddressBubbleViewEvent::class, ClickDestinationAddressBubbleViewEvent::class,
    ClickExitAppDialogPositiveEvent::class, ClickExitAppDialogNegativeEvent::class,
    ClickIdleChangePlusOneTypesDoneEvent::class, IdlePlusOneTypesErrorEvent::class,
    ClickSwapOriginAndDestinationEvent::class, SwapOriginAndDestinationFinishedEvent::class,
    OnActivePersonaChangedEvent::class, ClickOriginOutOfZoneButtonEvent::class,
    ClickDestinationOutOfZoneButtonEvent::class, ClickAddDestinationSuggestionToFavoriteEvent::class,
    ClickAddOriginSuggestionToFavoriteEvent::class, AddDestinationToFavoriteAddressPlaceDetailsResponseEvent::class,
    AddOriginToFavoriteAddressPlaceDetailsResponseEvent::class, AddedFavoriteFinishedEvent::class,
    ClickToolbarWavButtonEvent::class, ClickPositiveWavConfirmationEvent::class,
    ClickNegativeWavConfirmationEvent::class, WavToggleUpdateResponseEvent::class, WavToggleUpdateErrorEvent::class,
    ClickIdleLocationButtonWithGpsTurnedOffEvent::class, ClickIdleEnableLocationServicesDialogPositiveEvent::class,
    ClickIdleEnableLocationServicesDialogNegativeEvent::class, PickupDropoffBottomStateInitEvent::class,
    ClickDismissPoiSelectionAnimationFinishedEvent::class, ClickDismissPoiSelectionAnimationCanceledEvent::class,
    ShowOriginManualSelectionBeforeProposalEvent::class, UpdatedPermittedAreasInEditOriginAddressEvent::class,
    UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent::class,
    UpdatedPermittedAreasAfterClickToEditOriginAddressEvent::class, ClickRefreshEmailVerificationEvent::class,
    ClickRefreshEmailVerificationFinishedEvent::class, ClickSearchDestinationAddressViewEvent::class,
    RefreshViewModelsFromLegacyEvent::class, PlusOneTypesLoadingInTheBackgroundEvent::class,
    PlusOneTypesStoppedLoadingInTheBackgroundEvent::class, ClickShowLineDetailsEvent::class,
    ClickCloseLineDetailsEvent::class])
class IdleEventHandler(
    override val repositoriesContainer: RepositoriesContainer
) : BaseEventHandler(), StateEventHandler {

    @Suppress("UNCHECKED_CAST")
    override fun onClickInactiveManualSelectionOriginDialogButton(
        state: State<*>,
        event: ClickInactiveManualSelectionOriginDialogButtonEvent
    ): State<*> {
        // Goes back to the state saved before manual selection started; if nothing was saved,
        // falls back to SetOriginState, reusing its last instance.
        return getSavedManualSelectionState()?.run {
            buildState(State.builder(javaClass).setReuseLastState(true))
        } ?: run {
            stateMachine.buildState(State.builder(SetOriginState::class.java).setReuseLastState(true))
        }
    }

    // Payment and profile-switcher clicks are handed to PersonaChangeEventHandler together with
    // the current idle payload, so persona logic stays in one place.
    override fun onPaymentMethodClicked(
        state: State<*>,
        event: PaymentMethodClickedEvent
    ): State<*> =
            PersonaChangeEventHandler(stateMachine, state, getIdleStatePayload(state))
                    .onPaymentMethodClicked(event)

    override fun onDestinationAddressPlaceDetailsRequestSent(
        state: State<*>,
        event: DestinationAddressPlaceDetailsRequestSentEvent
    ): State<*> {
        // The payload is read before the state check even though only the requesting state uses
        // it.
        val payload: IdleStatePayload = getIdleStatePayload(state)
        // Any state other than the requesting one ignores this event and stays unchanged.
        return when (state) {
            is RequestingDestinationAddressPlaceDetailsState -> {
                // The destination address is filled with the selected suggestion's name only,
                // until the place details come back.
                payload.corePayload.destinationAddress = AddressEntity(
                    (state.statePayload as EditIdleAddressStatePayload)
                            .selectedDestinationSuggestion.serializableFavorite.name)
                // When no origin is set yet, the user is sent to edit the origin first; otherwise
                // editing continues on the destination.
                if (payload.corePayload.originAddress == null) {
                    buildState(EditOriginAddressState::class.java, payload)
                } else {
                    buildState(EditDestinationAddressState::class.java, payload)
                }
            }
            else -> state
        }
    }

    override fun onClickOriginSuggestion(state: State<*>, event: ClickOriginSuggestionEvent): State<*> {
        val payload = getEditIdleAddressPayload(state)
        payload.selectedOriginSuggestion = event.payload
        val serializableFavorite = event.payload.serializableFavorite
        return when {
            // Coordinates count as known only when both latitude and longitude are non-zero; a
            // suggestion with either one at exactly 0.0 takes the place-details branch below, even
            // when the other value is set.
            serializableFavorite.latitude != 0.0 && serializableFavorite.longitude != 0.0 -> {
                val originLatLng = serializableFavorite.latLng
                val originGoogleLatLng: LatLng? = LatLngConverter.toGoogleLatLng(originLatLng)
                val manualSelectionPolyline: ManualSelectionPolygon? =
                        repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(originGoogleLatLng)
                payload.originSelectedPolygon = manualSelectionPolyline
                // The zoom is set on every coordinate-bearing suggestion, whichever branch runs
                // next.
                payload.cameraZoomLevel = 17.0f
                // Set from the polygon lookup on every coordinate-bearing suggestion, so choosing
                // a plain address after a manual-selection one clears the flag.
                payload.corePayload.setIsOriginManuallySelected(manualSelectionPolyline != null)
                payload.inZone = isInZone(originLatLng.lat, originLatLng.lng)
                // A manual-selection polygon overrides the suggestion's own address: its label
                // fills all three address fields, and the flow ends in the
                // moving-to-manual-selection state before originLatLng is written.
                if (manualSelectionPolyline != null) {
                    val label = manualSelectionPolyline.label
                    payload.originAddress = AddressEntity(label, label, label)
                    // The current state is stored under CLICK_MANUAL_SELECTION_SAVED_STATE_KEY so
                    // a later inactive-manual-selection dialog click can come back to it through
                    // getSavedManualSelectionState().
                    stateMachine.savePreviousState(CLICK_MANUAL_SELECTION_SAVED_STATE_KEY, state)
                    payload.removeMarker(MarkerType.ORIGIN_MARKER)
                    payload.currentMapLocation = originLatLng
                    // Returns early, so the POI and destination checks below run only for origins
                    // outside any manual-selection polygon.
                    return buildState(State.builder(SetOnMapOriginMovingToManualSelectionState::class.java)
                            .setPayload(payload))
                }
                payload.originLatLng = originLatLng
                // Type 3 marks a POI favorite
                if (serializableFavorite.type == 3 && originGoogleLatLng != null) {
                    // The POI name is used when it resolves; otherwise the favorite's description
                    // stands in.
                    payload.originAddress = AddressEntity(
                        ObjectUtils.resolveOrElse({ getPoiName(serializableFavorite) }, serializableFavorite.desc))
                    RequestedPickupDropoffEvent.fromAnalyticsContext.setPickupSelectionOption("from_list", "poi")
                    val boundValidationPoi: PoiEntity? =
                            PoiDataRepository.PoiBitmapFactory().getPoiEntity(originGoogleLatLng)
                    // Only a POI that passes validation leads to the public-transport POI state;
                    // an invalid or missing one keeps the POI name as the address and carries on
                    // to the destination check.
                    if (PoiUtils.isValid(boundValidationPoi)) {
                        payload.originPoiEntity = boundValidationPoi
                        // The on-map variant is chosen when the current state implements
                        // SetOnMapInterface, so the POI screen stays in the map context it was
                        // opened from.
                        return buildState(when (state) {
                            is SetOnMapInterface -> OriginOnMapPoiPublicTransportWithTimetableSelectedState::class.java
                            else -> OriginPoiPublicTransportWithTimetableSelectedState::class.java
                        }, payload)
                    }
                } else {
                    payload.originAddress = getAddressEntity(serializableFavorite)
                }
                val destinationLatLng = payload.destinationLatLng
                // The origin is ready for a proposal only when a destination address and
                // coordinates exist and those coordinates are in a zone; any of these missing
                // sends the flow to refreshing the permitted areas.
                if (payload.destinationAddress != null && destinationLatLng != null &&
                        isInZone(destinationLatLng.lat, destinationLatLng.lng)) {
                    payload.corePayload.keyboardOpen = false
                    payload.readyForProposal = true
                    // Which state comes next depends on the set-destination-after-origin setting:
                    // SetDestinationState when it is enabled, SetOriginState otherwise.
                    stateMachine.buildState(State.builder(
                        when (repositoriesContainer.settingsManager.isSetDestinationAfterOriginEnabled()) {
                            true -> SetDestinationState::class.java
                            else -> SetOriginState::class.java
                        }).setPayload(payload))
                } else {
                    // This branch builds with state.payload rather than the local payload; the
                    // edits above reach it only if both refer to the same object.
                    stateMachine.buildState(
                        State.builder(UpdatePermittedAreasAfterSelectingOriginAddressSuggestionState::class.java)
                                .setPayload(state.payload))
                }
            }
            else -> {
                // Without coordinates the place details have to be requested first
                stateMachine.savePreviousState(CLICK_MANUAL_SELECTION_SAVED_STATE_KEY, state)
                // setReuseLastState(false) makes sure a fresh requesting state is built, so the
                // new place-details request is not served by a cached instance.
                stateMachine.buildState(
                    State.builder(RequestingOriginAddressPlaceDetailsState::class.java)
                            .setPayload(payload.apply {
                                // Until details arrive, only the suggestion name is known, so the
                                // address holds just the name.
                                originAddress = AddressEntity(serializableFavorite.name)
                            })
                            .setReuseLastState(false))
            }
        }
    }

    override fun onProfileSwitcherClicked(state: State<*>, event: ProfileSwitcherClickedEvent): State<*> {
        return PersonaChangeEventHandler(stateMachine, state, getIdleStatePayload(state))
                .onProfileSwitcherClicked(event)
    }

    companion object {
        /**
         * The key is fully qualified so it does not clash with other saved-state keys in the state
         * machine.
         */
        private const val CLICK_MANUAL_SELECTION_SAVED_STATE_KEY =
                "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY"
    }
}
