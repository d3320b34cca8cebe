package via.rider.statemachine.eventhandlers

import com.google.android.gms.maps.model.CameraPosition
import via.rider.frontend.entity.location.LatLng
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ListUtils
import via.rider.infra.utils.ObjectUtils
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
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesState
import via.rider.statemachine.states.idle.ManualSelectionInactiveDestinationState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.ShowManualSelectionDestinationState
import via.rider.statemachine.states.idle.map.DestinationMapReadyAndMovingState
import via.rider.statemachine.states.idle.map.MovingToPreviousOriginLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMapMovingState
import via.rider.statemachine.states.idle.map.SetOriginMapMovingState
import via.rider.statemachine.states.idle.map.WaitingForMapMovingToPreviousOriginLocationState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.RequestingDestinationAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.RequestingOriginAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationAfterOriginSetState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginAfterDestinationSetState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

@AutoEventHandler(events = [KeyboardVisibilityChangeEvent::class, ClickActivityBackButtonEvent::class, OriginSuggestionsWithDetailsEvent::class, DestinationSuggestionsWithDetailsEvent::class,
    ClickOriginSuggestionEvent::class, ClickDestinationSuggestionEvent::class, ClickSetOriginEvent::class, ClickOriginAddressViewEvent::class,
    ClickDestinationAddressViewEvent::class, MapMoveStartedEvent::class, MapMoveFinishedEvent::class, MapMoveCanceledEvent::class, ResetOriginEvent::class,
    ResetDestinationEvent::class, ClickClearOriginAddressInputEvent::class, OriginAddressSuggestionsResponseEvent::class, DestinationAddressSuggestionsResponseEvent::class,
    ClickClearDestinationAddressInputEvent::class, OriginAddressInputEditedEvent::class, DestinationAddressInputEditedEvent::class, ClickIdleAddPassengerEvent::class,
    ClickIdleRemovePassengerEvent::class, OriginAddressResponseEvent::class, DestinationGeocodeAddressResponseEvent::class, PaymentMethodClickedEvent::class,
    ProfileSwitcherClickedEvent::class, ChangePersonaRequestSent::class, ChangePersonaErrorEvent::class, PersonaChangeResponseEvent::class,
    MapReadyEvent::class, ClickIdleCurrentLocationButtonEvent::class, DeeplinkReceivedEvent::class, CameraInZoneChangedEvent::class,
    ManualSelectionOriginResponseEvent::class, ManualSelectionOriginErrorEvent::class, ClickInactiveManualSelectionOriginDialogButtonEvent::class,
    ClickManualSelectionOriginListDialogCloseButtonEvent::class, ClickOriginWhitelistSelectedEvent::class, ClickSetDestinationEvent::class,
    ManualSelectionDestinationResponseEvent::class, ManualSelectionDestinationErrorEvent::class,
    ClickInactiveManualSelectionDestinationDialogButtonEvent::class, ClickManualSelectionDestinationListDialogCloseButtonEvent::class,
    ClickDestinationWhitelistSelectedEvent::class, ClickMapMarkerAnimationFinishedEvent::class, ClickMapMarkerAnimationCanceledEvent::class,
    PoiSelectedEvent::class, DropoffSuggestionClickEvent::class, DropoffSuggestionManualSelectionClickEvent::class,
    MapMoveToDropoffSuggestionFinishedEvent::class, ClickMapMarkerEvent::class, PickupDropoffBottomStateChangedEvent::class, ClickSetOnMapEvent::class,
    DestinationAddressPlaceDetailsRequestSentEvent::class, AddressPlaceDetailsResponseEvent::class, ClickOriginAddressBubbleViewEvent::class,
    ClickDestinationAddressBubbleViewEvent::class, ClickExitAppDialogPositiveEvent::class, ClickExitAppDialogNegativeEvent::class,
    ClickIdleChangePlusOneTypesDoneEvent::class, IdlePlusOneTypesErrorEvent::class, ClickSwapOriginAndDestinationEvent::class,
    SwapOriginAndDestinationFinishedEvent::class,
    OnActivePersonaChangedEvent::class, ClickOriginOutOfZoneButtonEvent::class,
    ClickDestinationOutOfZoneButtonEvent::class,
    ClickAddDestinationSuggestionToFavoriteEvent::class, ClickAddOriginSuggestionToFavoriteEvent::class,
    AddDestinationToFavoriteAddressPlaceDetailsResponseEvent::class,
    AddOriginToFavoriteAddressPlaceDetailsResponseEvent::class,
    AddedFavoriteFinishedEvent::class, ClickToolbarWavButtonEvent::class, ClickPositiveWavConfirmationEvent::class,
    ClickNegativeWavConfirmationEvent::class, WavToggleUpdateResponseEvent::class, WavToggleUpdateErrorEvent::class,
    ClickIdleLocationButtonWithGpsTurnedOffEvent::class,
    ClickIdleEnableLocationServicesDialogPositiveEvent::class,
    ClickIdleEnableLocationServicesDialogNegativeEvent::class,
    PickupDropoffBottomStateInitEvent::class,
    ClickDismissPoiSelectionAnimationFinishedEvent::class, ClickDismissPoiSelectionAnimationCanceledEvent::class,
    ShowOriginManualSelectionBeforeProposalEvent::class,
    UpdatedPermittedAreasInEditOriginAddressEvent::class,
    UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent::class,
    UpdatedPermittedAreasAfterClickToEditOriginAddressEvent::class,
    ClickRefreshEmailVerificationEvent::class, ClickRefreshEmailVerificationFinishedEvent::class,
    ClickSearchDestinationAddressViewEvent::class, RefreshViewModelsFromLegacyEvent::class,
    PlusOneTypesLoadingInTheBackgroundEvent::class, PlusOneTypesStoppedLoadingInTheBackgroundEvent::class,
    ClickShowLineDetailsEvent::class, ClickCloseLineDetailsEvent::class
])
/**
 * Handles idle-screen events listed in the annotation; each handler returns the next state, or the
 * given state when the event does not apply.
 */
class IdleEventHandler : BaseLegacyEventHandler(),
    MainScreenEventHandler {
    companion object {
        private val LOG = ViaLogger.getLogger(IdleEventHandler::class.java)
    }

    // Suggestions with details always lead back to SetOriginState, built fresh rather than reused.
    override fun mainState(state: State<*>, event: OriginSuggestionsWithDetailsEvent): State<*> = stateMachine.buildState(
        State.builder(SetOriginState::class.java)
            .setPayload(getIdleStatePayload(state))
            .setReuseLastState(false))

    override fun onManualSelectionDestinationResponse(
            state: State<*>,
            event: ManualSelectionDestinationResponseEvent
    ): State<*> {
        val payload = getIdleStatePayload(state)
        val whitelistResponse = event.payload

        // An inactive service shows the inactive dialog with the response's header and body and
        // skips location handling entirely.
        if (!whitelistResponse.isServiceActive) {
            payload.setManualSelectionInactiveDialogDetails(
                    ManualSelectionDialogDetails(
                            whitelistResponse.serviceInactiveErrorHeader,
                            whitelistResponse.serviceInactiveErrorBody
                    )
            )

            return stateMachine.buildState(
                    State.builder(ManualSelectionInactiveDestinationState::class.java)
                            .setPayload(payload)
            )
        }

        val locations = whitelistResponse.locations

        // Zero or one location, or no manual selection at dropoff: skip the selection list
        if (ListUtils.isEmpty(locations) ||
                locations.size == 1 ||
                !whitelistResponse.isShowManualSelectionAtDropoff
        ) {
            // Only the first whitelist location becomes the destination; with an empty or null
            // list the destination is passed as null.
            val destinationLocation = if (!ListUtils.isEmpty(locations)) locations[0] else null
            // The settings flag picks the next screen: destination-first flows return to
            // SetDestinationState, all others to SetOriginState.
            return buildState(State.builder(if (repositoriesContainer.getSettingsManager().isDestinationFirstEnabled()) {
                SetDestinationState::class.java
            } else {
                SetOriginState::class.java
            }).setPayload(getPayloadWithDestination(state, destinationLocation, null)))
        } else {
            // Two or more locations with manual selection at dropoff enabled: the whole response
            // is stored so the list state can show it.
            payload.setWhitelistResponse(event.payload)
            return stateMachine.buildState(
                    State.builder(ShowManualSelectionDestinationState::class.java)
                            .setPayload(payload)
            )
        }
    }

    override fun onClickIdleAddPassenger(state: State<*>, event: ClickIdleAddPassengerEvent): State<*> {
        val payload = getIdleStatePayload(state)
        // With plus-one types enabled, adding a passenger opens the type picker instead of
        // changing the count here.
        return if (repositoriesContainer.getFeatureToggleRepository().isPlusOneTypesEnabled) {
            stateMachine.buildState(State.builder(IdleChangePlusOneTypesState::class.java).setPayload(payload))
        } else {
            // Without plus-one types the count only rises while below the configured maximum; e.g.
            // with a maximum of 4, a count of 3 becomes 4 and a count of 4 stays unchanged.
            val prevPassengersCount = payload.passengersCount
            if (prevPassengersCount < repositoriesContainer.getFeatureToggleRepository().maxAllowedPassengersCount) {
                val updatedPassengersCount = prevPassengersCount + 1
                payload.setPassengersCount(updatedPassengersCount)
                logPassengerCountUpdate(updatedPassengersCount, prevPassengersCount)
                // Rebuilds the current state class with reuse off so the new passenger count
                // reaches the view.
                return stateMachine.buildState(State.builder(state.javaClass).setPayload(payload).setReuseLastState(false))
            } else {
                // At the maximum the same state is returned and nothing is logged.
                state
            }
        }
    }

    override fun onMapMoveCanceled(state: State<*>, event: MapMoveCanceledEvent): State<*> {
        // Defaults to SetOriginState; switched to SetDestinationState only when destination-first
        // is enabled, in either accepted branch.
        var destinationClass: Class<out State<*>> =
                SetOriginState::class.java
        // The payload is cast to CameraPosition twice; a payload of another type throws
        // ClassCastException here, before any state is checked.
        val updatedLocation =
                LatLng((event.payload as
                        CameraPosition).target.latitude, (event.payload as CameraPosition).target.longitude)
        val payload = getIdleStatePayload(state)
        payload.setCurrentMapLocation(updatedLocation)

        // Exact class match, not instanceof: only DestinationMapReadyAndMovingState copies the
        // canceled camera target into the origin, so the pin position the map settled on becomes
        // the pickup.
        if (state.javaClass == DestinationMapReadyAndMovingState::class.java) {
            payload.setOriginLatLng(updatedLocation)
            if (repositoriesContainer.getSettingsManager().isDestinationFirstEnabled()) {
                destinationClass =
                        SetDestinationState::class.java
            }
        } else if (ObjectUtils.isInstanceOfAny(
                        state,
                        SetOriginMapMovingState::class.java,
                        MovingToPreviousOriginLocationState::class.java,
                        SetDestinationMapMovingState::class.java
                )) {
            if (repositoriesContainer.getSettingsManager().isDestinationFirstEnabled()) {
                destinationClass =
                        SetDestinationState::class.java
            }
        } else {
            // Any other state ignores a canceled map move and keeps the same state instance, so
            // the updated current map location on the payload is not carried into a new state.
            return state
        }

        // setReuseLastState(false) forces a fresh state even when the target class matches the
        // previous one, so the updated payload is applied.
        return stateMachine.buildState(State.builder(destinationClass).setReuseLastState(false).setPayload(payload))
    }

    override fun onMapMoveStarted(state: State<*>, event: MapMoveStartedEvent): State<*> {

        val updatedLocation =
                LatLng((event.payload as
                        CameraPosition).target.latitude, (event.payload as CameraPosition).target.longitude)
        val payload = getIdleStatePayload(state)
        payload.setCurrentMapLocation(updatedLocation)

        val nextState: State<*>

        // A move starting while waiting to return to the previous origin rebuilds the same waiting
        // state, so the wait continues with the new map location.
        if (
                ObjectUtils.isInstanceOfAny(
                        state,
                        WaitingForMapMovingToPreviousOriginLocationState::class.java
                )
        ) {
            nextState = stateMachine.buildState(
                    State.builder(WaitingForMapMovingToPreviousOriginLocationState::class.java).setReuseLastState(false).setPayload(payload)
            )
        } else if (
                state.javaClass == SetOriginState::class.java ||
                state.javaClass == EditOriginAddressState::class.java ||
                state.javaClass == RequestingOriginAddressPlaceDetailsState::class.java
        ) {
            nextState = stateMachine.buildState(State.builder(SetOriginMapMovingState::class.java).setReuseLastState(false).setPayload(payload))
        } else if (
                state.javaClass == SetDestinationState::class.java ||
                state.javaClass == EditDestinationAddressState::class.java ||
                state.javaClass == RequestingDestinationAddressPlaceDetailsState::class.java
        ) {
            nextState = stateMachine.buildState(State.builder(SetDestinationMapMovingState::class.java).setReuseLastState(false).setPayload(payload))
        } else if (
                state.javaClass == SetOnMapDestinationState::class.java ||
                state.javaClass == SetOnMapDestinationAfterOriginSetState::class.java
        ) {
            nextState = stateMachine.buildState(State.builder(SetOnMapDestinationMapMovingState::class.java).setReuseLastState(false).setPayload(payload))
        } else if (
                state.javaClass == SetOnMapOriginState::class.java ||
                state.javaClass == SetOnMapOriginAfterDestinationSetState::class.java
        ) {
            nextState = stateMachine.buildState(State.builder(SetOnMapOriginMapMovingState::class.java).setReuseLastState(false).setPayload(payload))
        } else {
            // Unlisted states keep the state machine's current state; the payload's current map
            // location was still updated above.
            nextState = stateMachine.state
        }

        return nextState
    }
}
