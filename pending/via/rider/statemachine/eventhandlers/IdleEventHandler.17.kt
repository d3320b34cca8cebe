package via.rider.statemachine.eventhandlers

import via.rider.infra.logging.ViaLogger
import via.rider.model.AddressEntity
import via.rider.model.RequestedPickupDropoffEvent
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
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginPoiMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetOriginMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.poi.DestinationOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.DestinationOnMapPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.DestinationPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.DestinationPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationSelectedState
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.util.PoiUtils
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

@Suppress("TooManyFunctions", "MaxLineLength", "LargeClass")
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
class IdleEventHandler : BaseEventHandler(), StateEventHandler {
    private val logger = ViaLogger.getLogger(IdleEventHandler::class.java)

    // Handles the end of the camera animation after a marker click. The current state and the
    // marker type decide which selection state follows.
    @Suppress("MagicNumber", "NestedBlockDepth")
    override fun onClickMapMarkerAnimationFinished(
        state: State<*>,
        event: ClickMapMarkerAnimationFinishedEvent
    ): State<*> {
        // These locals hold the on-map origin POI state classes, so the SetOnMapInterface branches
        // below pick them while other states pick the non-map classes.
        val originPoiPublicTransportClass = OriginOnMapPoiPublicTransportWithTimetableSelectedState::class.java
        val originPoiMarkerClass = OriginOnMapPoiMarkerSelectedState::class.java
        // The payload is changed in place in every branch below and then handed to the next state,
        // so any field set here carries into that state.
        val payload = payloadOf(state)
        // Marker types other than POI and FAVORITE leave the current state unchanged.
        return when (event.payload.markerType) {
            MapMarkerType.POI -> {
                // A POI click with no poi in the event leaves the state unchanged through the
                // trailing elvis.
                event.payload.poi?.let {
                    // The POI coordinates become currentMapLocation in some branches. Which
                    // branches set it decides where the next state sees the map.
                    val lastLocation = via.rider.frontend.entity.location.LatLng(it.latLng)

                    // Branch order matters here: SetDestinationMovingToOriginPoiMarkerState is
                    // tested before SetDestinationState and SetOriginState, so it wins if it also
                    // matches either of those types.
                    when (state) {
                        is SetDestinationMovingToOriginPoiMarkerState -> {
                            // Clicking an origin POI while setting the destination records it as
                            // the origin, and the next state is an origin POI selection state.
                            payload.originPoiEntity = it
                            payload.originAddress = AddressEntity(it.shortDescription)
                            payload.currentMapLocation = lastLocation

                            RequestedPickupDropoffEvent
                                .getFromAnalyticsContext()
                                .setPickupSelectionOption("map", "poi")

                            when (state) {
                                // The negated check sends plain states to the non-map POI states
                                // and SetOnMapInterface states to the on-map variants held in the
                                // locals above.
                                !is SetOnMapInterface -> {
                                    if (PoiUtils.isOriginTransportPoi(it)) {
                                        buildState(
                                            clz = OriginPoiPublicTransportWithTimetableSelectedState::class.java,
                                            payload = payload
                                        )
                                    } else {
                                        buildState(clz = OriginPoiMarkerSelectedState::class.java, payload = payload)
                                    }
                                }
                                else -> {
                                    if (PoiUtils.isOriginTransportPoi(it)) {
                                        buildState(clz = originPoiPublicTransportClass, payload = payload)
                                    } else {
                                        buildState(clz = originPoiMarkerClass, payload = payload)
                                    }
                                }
                            }
                        }
                        is SetDestinationState -> {
                            payload.currentMapLocation = lastLocation
                            payload.destinationAddress = AddressEntity(it.shortDescription)

                            // The dropoff option is written and then pushed back, so the analytics
                            // context keeps the map/poi choice.
                            RequestedPickupDropoffEvent
                                .getFromAnalyticsContext()
                                .apply {
                                    setDropoffSelectionOption("map", "poi")
                                    pushToAnalyticsContext()
                                }

                            // Both checks lead to the same timetable state, so a POI that either
                            // call accepts counts as public transport for a destination.
                            val isTransportPoi = PoiUtils.isTransportPoi(it)
                            val isOtherPoi = PoiUtils.isOtherTransportPoi(it)
                            // This sets destinationAddress to the value already assigned a few
                            // lines above.
                            payload.destinationAddress = AddressEntity(it.shortDescription)

                            when {
                                isTransportPoi || isOtherPoi -> {
                                    payload.destinationPoiEntity = event.payload.poi
                                    buildState(
                                        clz = if (state is SetOnMapInterface) {
                                            DestinationOnMapPoiPublicTransportWithTimetableSelectedState::class.java
                                        } else {
                                            DestinationPoiPublicTransportWithTimetableSelectedState::class.java
                                        },
                                        payload = payload
                                    )
                                }

                                else -> {
                                    payload.destinationPoiEntity = event.payload.poi
                                    buildState(
                                        clz = if (state is SetOnMapInterface) {
                                            DestinationOnMapPoiMarkerSelectedState::class.java
                                        } else {
                                            DestinationPoiMarkerSelectedState::class.java
                                        },
                                        payload = payload
                                    )
                                }
                            }
                        }
                        is SetOriginState -> {
                            RequestedPickupDropoffEvent
                                .getFromAnalyticsContext()
                                .apply {
                                    setPickupSelectionOption("map", "poi")
                                    pushToAnalyticsContext()
                                }

                            payload.originAddress = AddressEntity(it.shortDescription)

                            when {
                                // Origins use the origin-specific transport check, not the two
                                // checks used for destinations.
                                PoiUtils.isOriginTransportPoi(it) -> {
                                    payload.originPoiEntity = event.payload.poi
                                    buildState(
                                        clz = when (state) {
                                            !is SetOnMapInterface -> OriginPoiPublicTransportWithTimetableSelectedState::class.java
                                            else -> originPoiPublicTransportClass
                                        },
                                        payload = payload
                                    )
                                }
                                else -> {
                                    // Only the non-transport origin branch updates
                                    // currentMapLocation. The transport branch keeps the previous
                                    // map location.
                                    payload.originPoiEntity = it
                                    payload.currentMapLocation = lastLocation

                                    buildState(
                                        clz = when (state) {
                                            !is SetOnMapInterface -> OriginPoiMarkerSelectedState::class.java
                                            else -> originPoiMarkerClass
                                        },
                                        payload = payload
                                    )
                                }
                            }
                        }
                        else -> state
                    }
                } ?: state
            }
            MapMarkerType.FAVORITE -> {
                when (state) {
                    is SetOriginMovingToFavoriteMarkerState -> {
                        // The !! throws a NullPointerException if the event has no favorite, so a
                        // favorite marker event in this state must carry one.
                        val favorite = event.payload.favorite!!
                        val favoriteLatLng = favorite.latLng
                        payload.originLatLng = favoriteLatLng
                        payload.originAddress = favoriteToAddressEntity(favorite)
                        trackFavoriteSelectedFromMap(favorite, state)
                        // The origin selection state is built from the favorite's Google-style
                        // coordinates, which also picks the next state from the location.
                        buildOriginSelectionState(state, payload, favoriteLatLng.googleStyleLatLng)
                    }

                    is SetOnMapDestinationMovingToFavoriteMarkerState -> {
                        val favorite = event.payload.favorite!!
                        val favoriteLatLng = favorite.latLng
                        trackFavoriteSelectedFromMap(favorite, state)
                        payload.destinationLatLng = favoriteLatLng
                        payload.destinationAddress = favoriteToAddressEntity(favorite)
                        // The lookup finds out whether the favorite lies in a manual-selection
                        // polygon. A null result means it does not.
                        val polygon = repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(favoriteLatLng.googleStyleLatLng)
                        // Favorites inside a manual-selection area go through the regular set-destination handling
                        if (polygon != null) {
                            // The favorite coordinates are wrapped in a synthetic
                            // ClickSetDestinationEvent, so the flow matches a manual tap on "set
                            // destination" at that point.
                            val clickSetDestinationEvent = Event
                                .Builder(ClickSetDestinationEvent::class.java)
                                .setPayload(favoriteLatLng)
                                .build() as ClickSetDestinationEvent

                            onClickSetDestination(state, clickSetDestinationEvent)
                        } else {
                            // Outside any manual-selection area the favorite is accepted directly.
                            // readyForProposal is set so the selected state can move on to a
                            // proposal.
                            withDestination(state, null, favoriteLatLng).apply {
                                readyForProposal = true
                            }.run {
                                stateMachine.buildState(
                                    State.builder(
                                        SetOnMapDestinationSelectedState::class.java
                                    ).setPayload(this)
                                )
                            }
                        }
                    }

                    is SetDestinationMovingToOriginFavoriteMarkerState -> {
                        // With no favorite in the event the payload is left unchanged, yet the
                        // machine still moves on to SetDestinationState.
                        event.payload.favorite?.let { favorite ->
                            trackFavoriteSelectedFromMap(favorite, state)
                            payload.originLatLng = favorite.latLng
                            payload.originAddress = favoriteToAddressEntity(favorite)
                        }
                        stateMachine.buildState(State.builder(SetDestinationState::class.java).setPayload(payload))
                    }

                    is SetOriginState -> {
                        // The same state class is rebuilt with the updated payload, so the origin
                        // view refreshes without leaving SetOriginState.
                        event.payload.favorite?.let { favorite ->
                            trackFavoriteSelectedFromMap(favorite, state)
                            payload.originLatLng = favorite.latLng
                            payload.originAddress = favoriteToAddressEntity(favorite)
                        }
                        stateMachine.buildState(State.builder(SetOriginState::class.java).setPayload(payload))
                    }

                    is SetDestinationState -> {
                        // The destination favorite updates only the destination fields. With a
                        // null favorite the state is rebuilt unchanged.
                        event.payload.favorite?.let { favorite ->
                            trackFavoriteSelectedFromMap(favorite, state)
                            payload.destinationLatLng = favorite.latLng
                            payload.destinationAddress = favoriteToAddressEntity(favorite)
                        }
                        stateMachine.buildState(State.builder(SetDestinationState::class.java).setPayload(payload))
                    }
                    else -> state
                }
            }
            else -> state
        }
    }
}
