package via.rider.statemachine.eventhandlers

import via.rider.infra.logging.ViaLogger
import via.rider.model.AddressEntity
import via.rider.model.MarkerType
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.repository.repository.RepositoriesContainer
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
import via.rider.statemachine.payload.MapMarkerType
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginPoiMarkerState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToPoiMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToManualSelectionState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToOriginManualSelectionState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToPoiMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToManualSelectionState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToPoiMarkerState
import via.rider.statemachine.states.idle.map.SetOriginMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetOriginMovingToPoiMarkerState
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.util.LatLngConverter
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

@AutoEventHandler(events = [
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
])
class IdleEventHandler : BaseEventHandler(), StateEventHandler {

    companion object {
        private val logger = ViaLogger.getLogger(IdleEventHandler::class.java)
    }

    // Turns a tap on a map marker into the next idle state. POI and merged POI markers, and
    // favorite markers, are handled only while in SetOriginState or SetDestinationState. Any other
    // marker type or state rebuilds the current state class with setReuseLastState(true), so the
    // tap changes nothing. The returned state is always built, never null.
    override fun onClickMapMarker(state: State<*>, event: ClickMapMarkerEvent): State<*> {
        var payload = payloadOf(state)

        // The state is saved under this key before any branch runs, so it is stored even when the
        // tap ends up reusing the current state. The manual-selection branch below saves it a
        // second time under a different key.
        stateMachine.savePreviousState("via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MAP_MARKER_SAVED_STATE_KEY", state)

        val nextState: State<*>
        val markerType = event.getPayload().getMarkerType()
        when (markerType) {
            MapMarkerType.POI, MapMarkerType.MERGED_POI -> {
                if (state is SetOriginState) {
                    // The selection option is recorded as "map" only for origin selection. The
                    // destination branches leave the analytics context unchanged.
                    RequestedPickupDropoffEvent.getFromAnalyticsContext().setSelectionOption("map")
                    // The `!!` makes the marker required for POI taps. A POI event without a
                    // marker throws here instead of falling back.
                    val poiLatLng = LatLngConverter.fromGoogleLatLng(event.getPayload().getMarker()!!.getPosition())
                    // The position is converted to the app LatLng type and back for the polygon
                    // lookup. The destination branch passes the marker's position directly.
                    val polygon = getRepositoriesContainer().getPolygonsRepository().getManualSelectionPolygonByLocation(LatLngConverter.toGoogleLatLng(poiLatLng))
                    val riderConfiguration = RepositoriesContainer.getInstance().getRiderConfigurationRepository().getAppConfigurationMap()
                    // A missing app configuration map counts as "line polygon selection off", so a
                    // found polygon is then used as a manual selection.
                    val isInLinePolygonSelectionMode = if (riderConfiguration == null) false else riderConfiguration.shouldShowPublicTransportLineDetails()
                    // A polygon takes precedence over the POI itself only when line-details mode
                    // is off. With that mode on, the tap falls through to plain POI selection even
                    // inside a polygon.
                    if (polygon != null && !isInLinePolygonSelectionMode) {
                        // The payload is fetched again from the state here. The POI fallback below
                        // keeps using the payload read at the top of the method.
                        payload = payloadOf(state)
                        payload.setOriginSelectedPolygon(polygon)
                        // The zoom level is 17, the same as in every branch that moves the camera
                        // to a tapped marker.
                        payload.setCameraZoomLevel(17.0f)
                        payload.getCorePayload().setIsOriginManuallySelected(true)
                        // The in-zone flag is computed from the tapped point, not from the camera
                        // position.
                        payload.setInZone(checkInZone(poiLatLng.getLat(), poiLatLng.getLng()))
                        // The polygon label fills all three fields of the address, so the origin
                        // shows the polygon name rather than a geocoded address.
                        payload.setOriginAddress(AddressEntity(polygon.getLabel(), polygon.getLabel(), polygon.getLabel()))
                        payload.setCurrentMapLocation(poiLatLng)
                        nextState = buildState(State.builder(SetOnMapOriginMovingToManualSelectionState::class.java)
                                .setPayload(payload)
                        )
                    } else {
                        // The origin is set from the POI entity, and the camera target from the
                        // marker position, which may differ from the POI's own coordinates.
                        payload.setCurrentMapLocation(LatLngConverter.fromGoogleLatLng(event.getPayload().getMarker()!!.getPosition()))
                        payload.setOriginPoiEntity(event.getPayload().getPoi())
                        payload.setCameraZoomLevel(17.0f)
                        // The "SetOnMap" variant of the moving state is picked from the state
                        // machine's previous state, not from the current one. The same check
                        // decides this for the POI and favorite branches on both the origin and
                        // destination sides.
                        val nextPayloadClass: Class<out State<*>> = if (stateMachine.getPreviousState() is SetOnMapInterface)
                                SetOnMapOriginMovingToPoiMarkerState::class.java
                        else
                                SetOriginMovingToPoiMarkerState::class.java
                        nextState = stateMachine.buildState(State.builder(nextPayloadClass)
                                .setPayload(payload)
                        )
                    }
                } else if (state is SetDestinationState) {
                    val poiLatLng = LatLngConverter.fromGoogleLatLng(event.getPayload().getMarker()!!.getPosition())
                    // A polygon at the tapped destination point turns the tap into a manual
                    // selection instead of a POI selection. Line-details mode is not consulted on
                    // this side.
                    val polygon = getRepositoriesContainer().getPolygonsRepository().getManualSelectionPolygonByLocation(event.getPayload().getMarker()!!.getPosition())
                    if (polygon != null) {
                        payload = payloadOf(state)
                        payload.setCameraZoomLevel(17.0f)
                        payload.setCurrentMapLocation(poiLatLng)
                        val nextPayloadClass: Class<out State<*>>
                        // With this setting on, a marker tapped while choosing the destination sets the origin instead
                        if (getRepositoriesContainer().getSettingsManager().isSetOriginOnDestinationScreenEnabled() &&
                                state !is SetOnMapInterface) {
                            // The polygon becomes the origin, not the destination. The destination
                            // fields in the payload are left as they were.
                            payload.setOriginSelectedPolygon(polygon)
                            payload.getCorePayload().setIsOriginManuallySelected(true)
                            payload.setInZone(checkInZone(poiLatLng.getLat(), poiLatLng.getLng()))
                            payload.setOriginAddress(AddressEntity(polygon.getLabel(), polygon.getLabel(), polygon.getLabel()))
                            nextPayloadClass = SetOnMapDestinationMovingToOriginManualSelectionState::class.java
                        } else {
                            // These fields mark the destination as manually selected from the
                            // polygon, with the polygon label used as its address.
                            payload.setDestinationManuallySelectedPolygon(polygon)
                            payload.getCorePayload().setIsDestinationManuallySelected(true)
                            payload.setDestinationAddress(AddressEntity(polygon.getLabel(), polygon.getLabel(), polygon.getLabel()))
                            // The destination marker is removed because the polygon selection
                            // replaces the point the marker showed.
                            payload.removeMarker(MarkerType.DESTINATION_MARKER)

                            // This second saved state is written only when a destination is chosen
                            // by manual selection. The origin manual-selection path above does not
                            // write it.
                            stateMachine.savePreviousState("via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY", state)
                            nextPayloadClass = SetOnMapDestinationMovingToManualSelectionState::class.java
                        }
                        nextState = buildState(State.builder(nextPayloadClass)
                                .setPayload(payload)
                        )
                    } else {
                        payload.setCameraZoomLevel(17.0f)
                        payload.setCurrentMapLocation(LatLngConverter.fromGoogleLatLng(event.getPayload().getMarker()!!.getPosition()))
                        val nextPayloadClass: Class<out State<*>>
                        // This is the same rule as the polygon branch. While the destination is
                        // being picked outside set-on-map mode and the setting is on, the POI is
                        // applied to the origin.
                        if (getRepositoriesContainer().getSettingsManager().isSetOriginOnDestinationScreenEnabled() &&
                                state !is SetOnMapInterface) {
                            payload.setOriginPoiEntity(event.getPayload().getPoi())
                            nextPayloadClass = SetDestinationMovingToOriginPoiMarkerState::class.java
                        } else {
                            payload.setDestinationPoiEntity(event.getPayload().getPoi())
                            // When the POI becomes the origin, there is no set-on-map variant. The
                            // previous-state check applies only when the destination is set.
                            nextPayloadClass = if (stateMachine.getPreviousState() is SetOnMapInterface)
                                    SetOnMapDestinationMovingToPoiMarkerState::class.java
                            else
                                    SetDestinationMovingToPoiMarkerState::class.java
                        }
                        nextState = stateMachine.buildState(State.builder(nextPayloadClass)
                                .setPayload(payload)
                        )
                    }
                } else {
                    // A POI tap outside origin or destination selection keeps the current state by
                    // reusing the last built instance.
                    nextState = stateMachine.buildState(State.builder(state.javaClass).setReuseLastState(true))
                }
            }
            MapMarkerType.FAVORITE -> {
                // The favorite is read before the state checks. It is passed on as is, and no null
                // check is made here.
                val favorite = event.getPayload().getFavorite()
                if (state is SetOriginState) {
                    payload.setCameraZoomLevel(17.0f)
                    payload.setCurrentMapLocation(LatLngConverter.fromGoogleLatLng(event.getPayload().getMarker()!!.getPosition()))
                    payload.setOriginFavorite(favorite)
                    val nextPayloadClass: Class<out State<*>> = if (stateMachine.getPreviousState() is SetOnMapInterface)
                            SetOnMapOriginMovingToFavoriteMarkerState::class.java
                    else
                            SetOriginMovingToFavoriteMarkerState::class.java
                    nextState = stateMachine.buildState(State.builder(nextPayloadClass)
                            .setPayload(payload)
                    )
                } else if (state is SetDestinationState) {
                    // The default target is chosen first from the previous state. The setting
                    // check below may replace it with the origin-favorite state.
                    var nextPayloadClass: Class<out State<*>> = if (stateMachine.getPreviousState() is SetOnMapInterface)
                            SetOnMapDestinationMovingToFavoriteMarkerState::class.java
                    else
                            SetDestinationMovingToFavoriteMarkerState::class.java
                    payload.setCameraZoomLevel(17.0f)
                    payload.setCurrentMapLocation(LatLngConverter.fromGoogleLatLng(event.getPayload().getMarker()!!.getPosition()))
                    // If the setting is on and the state is not set-on-map, the favorite goes to
                    // the origin. Otherwise it fills the destination and keeps the state chosen
                    // above.
                    if (getRepositoriesContainer().getSettingsManager().isSetOriginOnDestinationScreenEnabled() &&
                            state !is SetOnMapInterface) {
                        payload.setOriginFavorite(favorite)
                        nextPayloadClass = SetDestinationMovingToOriginFavoriteMarkerState::class.java
                    } else {
                        payload.setDestinationFavorite(favorite)
                    }
                    nextState = stateMachine.buildState(State.builder(nextPayloadClass)
                            .setPayload(payload)
                    )
                } else {
                    // A favorite tapped outside origin or destination selection leaves the state
                    // unchanged.
                    nextState = stateMachine.buildState(State.builder(state.javaClass).setReuseLastState(true))
                }
            }
            else -> {
                // Marker types other than POI, merged POI and favorite leave the state unchanged.
                // The previous state has still been saved by this point.
                nextState = stateMachine.buildState(State.builder(state.javaClass).setReuseLastState(true))
            }
        }
        return nextState
    }

}
