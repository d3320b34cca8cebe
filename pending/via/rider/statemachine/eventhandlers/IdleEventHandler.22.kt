package via.rider.statemachine.eventhandlers

import com.google.android.gms.maps.model.CameraPosition
import maacom.saptco.R
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.entity.location.ManualSelectionPolygon
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ObjectUtils
import via.rider.model.AddressEntity
import via.rider.model.MarkerType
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
import via.rider.statemachine.states.idle.IdleEnableLocationServicesDialogState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationSelectedState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.util.LatLngConverter
import via.smvvm.payload.AlertDialogPayload
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

@AutoEventHandler(events = [
        KeyboardVisibilityChangeEvent::class
        , ClickActivityBackButtonEvent::class
        , OriginSuggestionsWithDetailsEvent::class
        , DestinationSuggestionsWithDetailsEvent::class
        , ClickOriginSuggestionEvent::class
        , ClickDestinationSuggestionEvent::class
        , ClickSetOriginEvent::class
        , ClickOriginAddressViewEvent::class
        , ClickDestinationAddressViewEvent::class
        , MapMoveStartedEvent::class
        , MapMoveFinishedEvent::class
        , MapMoveCanceledEvent::class
        , ResetOriginEvent::class
        , ResetDestinationEvent::class
        , ClickClearOriginAddressInputEvent::class
        , OriginAddressSuggestionsResponseEvent::class
        , DestinationAddressSuggestionsResponseEvent::class
        , ClickClearDestinationAddressInputEvent::class
        , OriginAddressInputEditedEvent::class
        , DestinationAddressInputEditedEvent::class
        , ClickIdleAddPassengerEvent::class
        , ClickIdleRemovePassengerEvent::class
        , OriginAddressResponseEvent::class
        , DestinationGeocodeAddressResponseEvent::class
        , PaymentMethodClickedEvent::class
        , ProfileSwitcherClickedEvent::class
        , ChangePersonaRequestSent::class
        , ChangePersonaErrorEvent::class
        , PersonaChangeResponseEvent::class
        , MapReadyEvent::class
        , ClickIdleCurrentLocationButtonEvent::class
        , DeeplinkReceivedEvent::class
        , CameraInZoneChangedEvent::class
        , ManualSelectionOriginResponseEvent::class
        , ManualSelectionOriginErrorEvent::class
        , ClickInactiveManualSelectionOriginDialogButtonEvent::class
        , ClickManualSelectionOriginListDialogCloseButtonEvent::class
        , ClickOriginWhitelistSelectedEvent::class
        , ClickSetDestinationEvent::class
        , ManualSelectionDestinationResponseEvent::class
        , ManualSelectionDestinationErrorEvent::class
        , ClickInactiveManualSelectionDestinationDialogButtonEvent::class
        , ClickManualSelectionDestinationListDialogCloseButtonEvent::class
        , ClickDestinationWhitelistSelectedEvent::class
        , ClickMapMarkerAnimationFinishedEvent::class
        , ClickMapMarkerAnimationCanceledEvent::class
        , PoiSelectedEvent::class
        , DropoffSuggestionClickEvent::class
        , DropoffSuggestionManualSelectionClickEvent::class
        , MapMoveToDropoffSuggestionFinishedEvent::class
        , ClickMapMarkerEvent::class
        , PickupDropoffBottomStateChangedEvent::class
        , ClickSetOnMapEvent::class
        , DestinationAddressPlaceDetailsRequestSentEvent::class
        , AddressPlaceDetailsResponseEvent::class
        , ClickOriginAddressBubbleViewEvent::class
        , ClickDestinationAddressBubbleViewEvent::class
        , ClickExitAppDialogPositiveEvent::class
        , ClickExitAppDialogNegativeEvent::class
        , ClickIdleChangePlusOneTypesDoneEvent::class
        , IdlePlusOneTypesErrorEvent::class
        , ClickSwapOriginAndDestinationEvent::class
        , SwapOriginAndDestinationFinishedEvent::class
        , OnActivePersonaChangedEvent::class
        , ClickOriginOutOfZoneButtonEvent::class
        , ClickDestinationOutOfZoneButtonEvent::class
        , ClickAddDestinationSuggestionToFavoriteEvent::class
        , ClickAddOriginSuggestionToFavoriteEvent::class
        , AddDestinationToFavoriteAddressPlaceDetailsResponseEvent::class
        , AddOriginToFavoriteAddressPlaceDetailsResponseEvent::class
        , AddedFavoriteFinishedEvent::class
        , ClickToolbarWavButtonEvent::class
        , ClickPositiveWavConfirmationEvent::class
        , ClickNegativeWavConfirmationEvent::class
        , WavToggleUpdateResponseEvent::class
        , WavToggleUpdateErrorEvent::class
        , ClickIdleLocationButtonWithGpsTurnedOffEvent::class
        , ClickIdleEnableLocationServicesDialogPositiveEvent::class
        , ClickIdleEnableLocationServicesDialogNegativeEvent::class
        , PickupDropoffBottomStateInitEvent::class
        , ClickDismissPoiSelectionAnimationFinishedEvent::class
        , ClickDismissPoiSelectionAnimationCanceledEvent::class
        , ShowOriginManualSelectionBeforeProposalEvent::class
        , UpdatedPermittedAreasInEditOriginAddressEvent::class
        , UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent::class
        , UpdatedPermittedAreasAfterClickToEditOriginAddressEvent::class
        , ClickRefreshEmailVerificationEvent::class
        , ClickRefreshEmailVerificationFinishedEvent::class
        , ClickSearchDestinationAddressViewEvent::class
        , RefreshViewModelsFromLegacyEvent::class
        , PlusOneTypesLoadingInTheBackgroundEvent::class
        , PlusOneTypesStoppedLoadingInTheBackgroundEvent::class
        , ClickShowLineDetailsEvent::class
        , ClickCloseLineDetailsEvent::class
])
class IdleEventHandler : BaseEventHandler(), StateEventHandler {

    companion object {
        private val logger = ViaLogger.getLogger(IdleEventHandler::class.java)
    }

    // Runs after the map has panned to a dropoff suggestion. The camera's final target becomes the
    // destination, and manual selection opens when that point lies inside a polygon.
    override fun onMapMoveToDropoffSuggestionFinished(
            state: State<*>,
            event: MapMoveToDropoffSuggestionFinishedEvent
    ): State<*> {
        val cameraPosition: CameraPosition = event.payload
        // The camera target is copied into the app's own LatLng type, because payload and
        // repository calls need that type and not the maps type.
        val currentCameraLocation = LatLng(
                cameraPosition.target.latitude,
                cameraPosition.target.longitude
        )

        val idleStatePayload = payloadOf(state)

        // Map location, zoom and destination are all written before the polygon check, so both
        // branches carry the camera's final position.
        idleStatePayload.setCurrentMapLocation(currentCameraLocation)
        idleStatePayload.setCameraZoomLevel(cameraPosition.zoom)
        idleStatePayload.setDestinationLatLng(currentCameraLocation)

        // The polygon lookup uses the camera target, so the destination becomes whatever the map
        // settled on, not the suggestion that started the move.
        val destinationPolygon: ManualSelectionPolygon? = repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(currentCameraLocation.googleStyleLatLng)
        idleStatePayload.corePayload.setDestinationManuallySelectedPolygon(destinationPolygon)

        if (destinationPolygon == null) {
            // With no manual-selection polygon under the camera the destination is set as a free
            // point at the camera target, and the address stays null for later resolution.
            return stateMachine.buildState(State.builder(SetDestinationState::class.java)
                    .setPayload(withDestination(state, null, LatLngConverter.fromGoogleLatLng(cameraPosition.target))))
        }
        // A polygon destination has no geocoded address, so its label fills every field of the
        // address entity.
        idleStatePayload.setDestinationAddress(AddressEntity(destinationPolygon.label, destinationPolygon.label, destinationPolygon.label))
        return stateMachine.buildState(State.builder(getManualSelectionDestinationStateClass())
                .setPayload(idleStatePayload))
    }

    // Shows a non-cancelable dialog that asks the rider to enable location. The rider has to pick
    // the positive or negative button, and the dialog state handles both clicks.
    override fun onClickIdleLocationButtonWithGpsTurnedOff(
        state: State<*>,
        event: ClickIdleLocationButtonWithGpsTurnedOffEvent
    ): State<*> {
        val idleStatePayload = payloadOf(state)
        val dialogBuilder = AlertDialogPayload.Builder()
        dialogBuilder.setMessage(R.string.please_enable_location)
        dialogBuilder.setPositiveButton(R.string.open_location_settings)
        dialogBuilder.setNegativeButton(R.string.cancel)
        // With cancel disabled, the dialog can only close through its buttons, so one of the two
        // button events always ends the dialog state.
        dialogBuilder.setCancelable(false)
        idleStatePayload.setAlertDialogPayload(dialogBuilder.build())
        return stateMachine.buildState(State.builder(IdleEnableLocationServicesDialogState::class.java)
                .setPayload(idleStatePayload))
    }

    // Sets the destination from a clicked location. Inside a manual-selection polygon this opens
    // manual selection for the destination. Otherwise it goes to destination-on-map when an origin
    // exists, or to origin editing when none is set.
    override fun onClickSetDestination(
            state: State<*>,
            event: ClickSetDestinationEvent
    ): State<*> {
        val statePayload = payloadOf(state)
        // The destination point is stored before the polygon check, so manual selection also
        // starts from the clicked location.
        statePayload.setDestinationLatLng(event.payload)
        val destinationPolygon: ManualSelectionPolygon? = repositoriesContainer.polygonsRepository
                .getManualSelectionPolygonByLocation(event.payload.googleStyleLatLng)

        val currentRequested = RequestedPickupDropoffEvent.getFromAnalyticsContext()

        if (destinationPolygon != null) {

            /// If coming from non-map moving states save state so we can go back to it
            if (state !is MapMovingStateInterface) {
                // This key must match the one used in onShowOriginManualSelectionBeforeProposal,
                // since both flows restore the saved state from the same slot.
                stateMachine.savePreviousState("via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY", state)
            }
            // The map is centred on the destination so the manual-selection screen opens over the
            // chosen polygon.
            statePayload.setCurrentMapLocation(statePayload.destinationLatLng)
            statePayload.setDestinationManuallySelectedPolygon(destinationPolygon)
            currentRequested.setDestinationPolygon(destinationPolygon)
            // The dropoff type is the string "airport" for airport polygons and "manual_selection"
            // for every other polygon.
            currentRequested.setDropoffTypeInType(if (destinationPolygon.isAirport) "airport" else "manual_selection")
            // The analytics context is pushed before the state is built, so the next state reads
            // the updated pickup and dropoff event.
            currentRequested.pushToAnalyticsContext()
            return stateMachine.buildState(State.builder(getManualSelectionDestinationStateClass())
                    .setPayload(statePayload))
        } else {
            // The handler is captured here so the lambda below passes this handler, not the
            // lambda's own receiver.
            val handler = this
            // The lookup is wrapped in resolveOrNull so a failure to resolve the polygon leaves
            // the analytics field null instead of aborting the click.
            currentRequested.setOriginPolygon(ObjectUtils.resolveOrNull { resolveDestinationPolygon(handler, event) })
            currentRequested.pushToAnalyticsContext()
            // withDestination is evaluated here and again in each return, so it builds the same
            // payload up to three times for one click.
            if (withDestination(state, null, event.payload).originAddress != null) {
                // Origin address already defined
                return buildState(SetOnMapDestinationSelectedState::class.java, withDestination(state, null, event.payload)) as IdleState<*>
            } else {
                return buildState(EditOriginAddressState::class.java, withDestination(state, null, event.payload)) as IdleState<*>
            }
        }
    }

    // Reopens manual selection for the current origin before a proposal is requested. The origin
    // marker is removed and the payload is marked not ready, so no proposal is made until the
    // rider picks again.
    override fun onShowOriginManualSelectionBeforeProposal(
            state: State<*>,
            event: ShowOriginManualSelectionBeforeProposalEvent
    ): State<*> {
        val statePayload = payloadOf(state)

        // The polygon may be null when the origin lies outside every manual-selection polygon, and
        // the null is stored as it is.
        statePayload.setOriginSelectedPolygon(repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(statePayload.originLatLng.googleStyleLatLng))
        statePayload.removeMarker(MarkerType.ORIGIN_MARKER)
        // Readiness is cleared before the state switch, so a proposal cannot go out with the
        // origin that is being re-chosen.
        statePayload.setReadyForProposal(false)
        statePayload.setCurrentMapLocation(statePayload.originLatLng)
        /// If coming from non-map moving states save state so we can go back to it
        if (state !is MapMovingStateInterface) {
            stateMachine.savePreviousState("via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY", state)
        }
        return stateMachine.buildState(State.builder(getManualSelectionOriginStateClass())
                .setPayload(statePayload))
    }
}
