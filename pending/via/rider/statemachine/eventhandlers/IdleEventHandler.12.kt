package via.rider.statemachine.eventhandlers

import android.text.TextUtils
import com.google.android.gms.maps.model.LatLng
import via.rider.infra.utils.ObjectUtils
import via.rider.model.AddressEntity
import via.rider.model.MarkerType
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.model.SuggestionType
import via.rider.repository.PoiDataRepository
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
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesState
import via.rider.statemachine.states.idle.SetDestinationMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOnMapDestinationMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToManualSelectionState
import via.rider.statemachine.states.idle.poi.DestinationOnMapPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.DestinationPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.RequestingDestinationAddressPlaceDetailsState
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.util.PoiUtils
import via.rider.util.LatLngConverter
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

/**
 * Handles events that happen on the state machine's idle screen.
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
class IdleEventHandler : BaseEventHandler(), StateEventHandler {

    companion object {
        /**
         * The key holds the full qualified name so it does not clash with other keys passed to
         * savePreviousState.
         */
        const val CLICK_MANUAL_SELECTION_SAVED_STATE_KEY =
            "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY"

        /**
         * Every handler that reads the idle payload fails here with IllegalArgumentException when
         * the state carries none, instead of working on a null payload.
         */
        private fun payloadOf(state: State<*>): IdleStatePayload =
            state.payloadAs(IdleStatePayload::class.java)
                ?: throw IllegalArgumentException("Payload of EditIdleAddressStatePayload must be passed to IdleEventHandler")
    }

    override fun onClickDestinationSuggestion(
        state: State<*>,
        event: ClickDestinationSuggestionEvent
    ): State<*> {

        val editState = getEditAddressPayload(state)
        val payload = event.payload
        editState.setSelectedDestinationSuggestion(payload)

        val isFavoriteType = SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT == payload.suggestionType
        val isKnownPlaceId = SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT == payload.suggestionType

        // resolveOrElse turns a failure inside isSuggestionLatLngValid into false, so a suggestion
        // whose coordinates cannot be checked is treated like one without coordinates and goes
        // through the place details request; the result is never null, which is what the !! relies
        // on.
        val isValidLatLng = ObjectUtils.resolveOrElse(
            { isSuggestionLatLngValid(payload) },
            false
        )!!

        if (!isValidLatLng) {
            // no valid latLng yet for the selected suggestion: request the place details first
            stateMachine.savePreviousState(CLICK_MANUAL_SELECTION_SAVED_STATE_KEY, state)

            // The payload here is a fresh edit payload from the current state with the suggestion
            // set again, not the editState modified above, and setReuseLastState(false) forces a
            // new state instance even if the last one was the same class.
            return stateMachine.buildState(
                State.builder(RequestingDestinationAddressPlaceDetailsState::class.java)
                    .setPayload(getEditAddressPayload(state).setSelectedDestinationSuggestion(payload))
                    .setReuseLastState(false)
            )
        }

        // We have a valid latLng
        val serializableFavorite = payload.serializableFavorite
        // The favorite is stored on the payload before branching, so the manual selection, POI and
        // regular paths all keep the picked suggestion.
        editState.setDestinationFavorite(serializableFavorite)
        val destinationPoint = serializableFavorite.latLng
        val destinationLatLng = LatLngConverter.toMapsLatLng(destinationPoint)

        val manualSelectionPolygon =
            repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(
                destinationLatLng
            )
        editState.setDestinationManuallySelectedPolygon(manualSelectionPolygon)
        // The zoom level is set to 17 before branching, so every path below moves the camera at
        // that level.
        editState.setCameraZoomLevel(17.0f)

        // The manually selected flag in the core payload follows the polygon lookup exactly: true
        // only when a polygon was found at the destination, and it is reset to false otherwise.
        editState.corePayload.setIsDestinationManuallySelected(manualSelectionPolygon != null)

        val originPoint = editState.originLatLng

        // A destination inside a manual selection polygon skips the normal address and POI
        // handling: the polygon label is used for name, address and description alike, and the
        // move goes to the manual selection state instead of the suggestion location.
        if (manualSelectionPolygon != null) {
            // Manual selection zone - use its label as name and address
            val serializableAddress =
                AddressEntity(
                    manualSelectionPolygon.label,
                    manualSelectionPolygon.label,
                    manualSelectionPolygon.label
                )
            editState.setDestinationAddress(serializableAddress)
            // The destination marker is removed in manual selection mode, while the origin marker
            // is set again only when the origin point converts to a map LatLng.
            editState.removeMarker(MarkerType.DESTINATION_MARKER)

            if (originPoint != null) {
                val originLatLng = LatLngConverter.toMapsLatLng(originPoint)
                originLatLng?.let {
                    editState.setMarker(MarkerType.ORIGIN_MARKER, it)
                }
            }
            // The camera target becomes the suggestion's own point, not the polygon, so the map
            // moves to where the rider picked.
            editState.currentMapLocation = destinationPoint

            // The state is saved under the same key as in the place details branch, so either path
            // lets the later flow restore the screen the click came from.
            stateMachine.savePreviousState(
                CLICK_MANUAL_SELECTION_SAVED_STATE_KEY,
                state
            )

            return buildState(
                State.builder(SetOnMapDestinationMovingToManualSelectionState::class.java)
                    .setPayload(editState)
            )
        }

        val sgTitle = serializableFavorite.name
        val sgSubtitle = serializableFavorite.desc
        // Favorites always show their subtitle, and any suggestion with an empty title falls back
        // to the subtitle as well; other suggestions show their title.
        val description = if (isFavoriteType || TextUtils.isEmpty(sgTitle)) {
            sgSubtitle
        } else {
            sgTitle
        }
        editState.setDestinationAddress(AddressEntity(description))
        editState.setDestinationLatLng(destinationPoint)

        // The timetable POI branch is entered only for favorite type 3 with a convertible
        // destination LatLng; if the POI found at that point is not a public transport stop with a
        // timetable, handling falls through to the regular flow below.
        val isPlaceOfTypePublicTransportWithTimetable = 3 == serializableFavorite.type
        if (isPlaceOfTypePublicTransportWithTimetable && destinationLatLng != null) {
            // The dropoff selection is tagged for analytics as a POI chosen from the list before
            // the POI check runs, so the tag is set even when that check fails.
            RequestedPickupDropoffEvent.getFromAnalyticsContext().setDropoffSelectionOption(
                "from_list",
                "poi"
            )
            val poiEntity =
                PoiDataRepository.PoiBitmapFactory().getPoiEntity(destinationLatLng)
            if (PoiUtils.isPublicTransportWithTimetable(
                    poiEntity,
                    false
                )
            ) {
                editState.setDestinationPoiEntity(poiEntity)
                editState.setCurrentMapLocation(destinationPoint)
                // A state that implements SetOnMapInterface keeps its on-map variant of the POI
                // selected state; any other state uses the plain variant.
                val destinationStateClass =
                    if (state is SetOnMapInterface) DestinationOnMapPoiPublicTransportWithTimetableSelectedState::class.java
                    else DestinationPoiPublicTransportWithTimetableSelectedState::class.java
                return buildState(destinationStateClass, editState)
            }
        }

        val polygonsRepository = repositoriesContainer.polygonsRepository
        // Merged polygons from the service area response are preferred, and permitted areas are
        // used only when that response or its merged polygons are null.
        val polygons = polygonsRepository.serviceAreaResponse?.mergedPolygons
            ?: polygonsRepository.permittedAreas

        val originLatLng = if (originPoint != null) LatLng(
            originPoint.lat,
            originPoint.lng
        ) else null

        // Moving to the suggestion location needs both an origin address and an origin point; if
        // either is missing, the rider is sent to edit the origin instead.
        return if (editState.originAddress != null && originLatLng != null) {
            // Only the exact SetDestinationState class maps to the plain moving state; every other
            // state, subclasses included, goes to the set-on-map variant.
            val destinationStateClass =
                if (state.javaClass == SetDestinationState::class.java) SetDestinationMovingToSuggestionLocationState::class.java
                else SetOnMapDestinationMovingToSuggestionLocationState::class.java
            buildState(
                State.builder(destinationStateClass)
                    .setPayload(editState)
            )
        } else {
            // do not have origin, go to edit origin address state
            editState.corePayload.setKeyboardOpen(true)

            // reuse the destination suggestions as origin suggestions when nothing is set for the origin yet
            if (editState.originAddressesSuggestions == null && editState.originAddress == null && originPoint == null) {
                editState.originAddressesSuggestions = editState.destinationAddressesSuggestions
            }

            // always refresh the list of destinations
            val corePayload = getStateCorePayload(state)
            // The destination list is reloaded after the copy above, so the origin keeps the
            // previous list while the destination gets a fresh one.
            editState.destinationAddressesSuggestions = loadOriginSuggestions(
                true,
                corePayload
            )

            // go to set origin state
            stateMachine.buildState(
                State.builder(EditOriginAddressState::class.java).setPayload(
                    editState
                )
            )
        }
    }

    override fun onChangePersonaError(state: State<*>, event: ChangePersonaErrorEvent): State<*> {
        return PersonaChangeEventHandler(
            stateMachine,
            state,
            payloadOf(state)
        ).onChangePersonaError(event)
    }

    override fun onSwapOriginAndDestinationFinished(
        state: State<*>,
        event: SwapOriginAndDestinationFinishedEvent
    ): State<*> {
        // The target state is the opposite of the one before the swap: if origin was being edited,
        // destination editing is opened next, and in every other case origin editing is opened.
        val destinationStateClass =
            if (stateMachine.previousState is EditOriginAddressState) EditDestinationAddressState::class.java
            else EditOriginAddressState::class.java
        return stateMachine.buildState(
            State.builder(destinationStateClass)
                .setPayload(getEditAddressPayload(state))
        )
    }

    override fun onClickIdleRemovePassenger(
        state: State<*>,
        event: ClickIdleRemovePassengerEvent
    ): State<*> {
        val payload =
            payloadOf(state)

        // When plus-one types are enabled, removing a passenger opens the type picker instead of
        // changing the count here.
        return if (repositoriesContainer.featureToggleRepository.isPlusOneTypesEnabled) {
            stateMachine.buildState(
                State.builder(IdleChangePlusOneTypesState::class.java)
                    .setPayload(payload)
            )
        } else {
            val currentPassengers = payload.passengersCount
            // The passenger count never drops below 1; at 1 the current state is returned
            // unchanged and nothing is logged. For example, 3 becomes 2, and the change from 3 to
            // 2 is logged.
            if (currentPassengers > 1) {
                val newPassengers = currentPassengers - 1
                payload.passengersCount = (newPassengers)
                logPassengerCountUpdate(newPassengers, currentPassengers)

                // The same state class is rebuilt with setReuseLastState(false) so the new count
                // produces a fresh state instead of reusing the last one.
                stateMachine.buildState(
                    State.builder(state.javaClass)
                        .setPayload(payload)
                        .setReuseLastState(false)
                )
            } else {
                state
            }
        }
    }

}
