package via.rider.statemachine.eventhandlers

import via.rider.frontend.entity.location.ManualSelectionPolygon
import via.rider.infra.logging.ViaLogger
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
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.payload.InZone
import via.rider.statemachine.payload.OutOfPermitted
import via.rider.statemachine.payload.OutOfZone
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.util.LatLngConverter
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

@AutoEventHandler(
    events = [
        // Activity
        KeyboardVisibilityChangeEvent::class,
        ClickActivityBackButtonEvent::class,

        // Search
        OriginSuggestionsWithDetailsEvent::class,
        DestinationSuggestionsWithDetailsEvent::class,
        ClickOriginSuggestionEvent::class,
        ClickDestinationSuggestionEvent::class,
        ClickSetOriginEvent::class,
        ClickOriginAddressViewEvent::class,
        ClickDestinationAddressViewEvent::class,
        ClickSearchDestinationAddressViewEvent::class,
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

        // Misc
        ClickIdleAddPassengerEvent::class,
        ClickIdleRemovePassengerEvent::class,
        OriginAddressResponseEvent::class,
        DestinationGeocodeAddressResponseEvent::class,

        // Toolbar
        PaymentMethodClickedEvent::class,
        ProfileSwitcherClickedEvent::class,
        ChangePersonaRequestSent::class,
        ChangePersonaErrorEvent::class,
        PersonaChangeResponseEvent::class,
        ClickToolbarWavButtonEvent::class,
        ClickPositiveWavConfirmationEvent::class,
        ClickNegativeWavConfirmationEvent::class,
        WavToggleUpdateResponseEvent::class,
        WavToggleUpdateErrorEvent::class,
        ClickRefreshEmailVerificationEvent::class,
        ClickRefreshEmailVerificationFinishedEvent::class,
        RefreshViewModelsFromLegacyEvent::class,

        // Map
        MapReadyEvent::class,
        ClickIdleCurrentLocationButtonEvent::class,
        DeeplinkReceivedEvent::class,
        CameraInZoneChangedEvent::class,

        // Manual Selection Origin
        ManualSelectionOriginResponseEvent::class,
        ManualSelectionOriginErrorEvent::class,
        ClickInactiveManualSelectionOriginDialogButtonEvent::class,
        ClickManualSelectionOriginListDialogCloseButtonEvent::class,
        ClickOriginWhitelistSelectedEvent::class,

        // Manual Selection Destination
        ClickSetDestinationEvent::class,
        ManualSelectionDestinationResponseEvent::class,
        ManualSelectionDestinationErrorEvent::class,
        ClickInactiveManualSelectionDestinationDialogButtonEvent::class,
        ClickManualSelectionDestinationListDialogCloseButtonEvent::class,
        ClickDestinationWhitelistSelectedEvent::class,

        // Dropoff suggestions
        ClickMapMarkerAnimationFinishedEvent::class,
        ClickMapMarkerAnimationCanceledEvent::class,
        PoiSelectedEvent::class,
        DropoffSuggestionClickEvent::class,
        DropoffSuggestionManualSelectionClickEvent::class,
        MapMoveToDropoffSuggestionFinishedEvent::class,
        ClickMapMarkerEvent::class,
        PickupDropoffBottomStateChangedEvent::class,
        ClickSetOnMapEvent::class,

        // Preschedule
        DestinationAddressPlaceDetailsRequestSentEvent::class,
        AddressPlaceDetailsResponseEvent::class,

        // Idle
        ClickOriginAddressBubbleViewEvent::class,
        ClickDestinationAddressBubbleViewEvent::class,

        // Exit app dialog
        ClickExitAppDialogPositiveEvent::class,
        ClickExitAppDialogNegativeEvent::class,

        // PlusOneTypes
        ClickIdleChangePlusOneTypesDoneEvent::class,
        IdlePlusOneTypesErrorEvent::class,
        PlusOneTypesLoadingInTheBackgroundEvent::class,
        PlusOneTypesStoppedLoadingInTheBackgroundEvent::class,

        // Misc.
        ClickSwapOriginAndDestinationEvent::class,
        SwapOriginAndDestinationFinishedEvent::class,
        OnActivePersonaChangedEvent::class,
        ClickOriginOutOfZoneButtonEvent::class,
        ClickDestinationOutOfZoneButtonEvent::class,

        // Favorites
        ClickAddDestinationSuggestionToFavoriteEvent::class,
        ClickAddOriginSuggestionToFavoriteEvent::class,
        AddDestinationToFavoriteAddressPlaceDetailsResponseEvent::class,
        AddOriginToFavoriteAddressPlaceDetailsResponseEvent::class,
        AddedFavoriteFinishedEvent::class,

        // GPS
        ClickIdleLocationButtonWithGpsTurnedOffEvent::class,
        ClickIdleEnableLocationServicesDialogPositiveEvent::class,
        ClickIdleEnableLocationServicesDialogNegativeEvent::class,

        // PickupDropoffBottomState
        PickupDropoffBottomStateInitEvent::class,
        ClickDismissPoiSelectionAnimationFinishedEvent::class,
        ClickDismissPoiSelectionAnimationCanceledEvent::class,

        // Origin Manual Selection
        ShowOriginManualSelectionBeforeProposalEvent::class,
        UpdatedPermittedAreasInEditOriginAddressEvent::class,
        UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent::class,
        UpdatedPermittedAreasAfterClickToEditOriginAddressEvent::class,

        // Line details
        ClickShowLineDetailsEvent::class,
        ClickCloseLineDetailsEvent::class,
    ]
)
/**
 * Handles every event listed in the annotation while the rider is in the idle flow; each handler
 * returns the next state, or the state it was given when nothing changes.
 */
internal class IdleEventHandler : BaseEventHandler(), StateEventHandler {

    companion object {
        private val logger = ViaLogger.getLogger(IdleEventHandler::class.java)
    }

    // Handles picking an origin from the whitelist: the choice is written into the payload, the
    // pickup type is recorded for analytics, and the state is rebuilt around the new origin.
    override fun onClickOriginWhitelistSelected(state: State<*>, event: ClickOriginWhitelistSelectedEvent): State<*> {
        val origPayload = state.payloadOf()
        // The whitelist selection is applied before the polygon lookup, so the lookup and the
        // analytics report use the newly selected origin rather than the previous one.
        applyOriginWhitelistSelection(origPayload, event.payload)
        // A null polygon means the origin lies in no manual selection polygon, and it is reported
        // as a manual selection rather than an airport pickup.
        val manualSelectionPolygon: ManualSelectionPolygon? = repositoriesContainer.polygonsRepository
            .getManualSelectionPolygonByLocation(origPayload.originLatLng.googleStyleLatLng)
        // Report the pickup type depending on whether the selected location is inside an airport polygon
        RequestedPickupDropoffEvent.getFromAnalyticsContext()
            .setPickupTypeInType(
                if (manualSelectionPolygon != null && manualSelectionPolygon.isAirport) "airport" else "manual_selection"
            )
        // The origin coordinate is converted to the map's own type here because the state builder
        // takes a map coordinate, while the payload keeps the converted-from form used for the
        // polygon lookup.
        return buildStateForOriginLocation(origPayload, LatLngConverter.toMapLatLng(origPayload.originLatLng))
    }

    // Prepares the idle payload when the pickup and dropoff bottom sheet is first shown, including
    // when it is entered from the preschedule state.
    override fun onPickupDropoffBottomStateInit(state: State<*>, event: PickupDropoffBottomStateInitEvent): State<*> {
        val origPayload = state.payloadOf()
        // The bottom sheet state is forced to 4 on every init, whatever it held before; any
        // earlier value on the payload is discarded here.
        origPayload.bottomSheetState = 4
        // Fragments are replaced only while the settings manager reports itself disabled; when it
        // is enabled the existing fragments are kept across the transition.
        val shouldReplaceFragments: Boolean = !repositoriesContainer.settingsManager.isEnabled
        // Take the map location from the preschedule payload when none is set
        if (origPayload.getCurrentMapLocation() == null && (state is PrescheduleState)) {
            // The cast holds only because the branch is entered when the state is a
            // PrescheduleState, whose payload is a PrescheduleStatePayload; the map location
            // already on the idle payload is never overwritten.
            val oldState = state.payload as PrescheduleStatePayload
            origPayload.currentMapLocation = oldState.getCurrentMapLocation()
        }
        // The null argument and the trailing true are passed unchanged on every init, so this path
        // differs from other idle transitions only in the fragment flag and the payload prepared
        // above.
        return buildIdleStateForTransition(origPayload, shouldReplaceFragments, null, true)
    }

    // Records on the payload whether the map camera is inside a zone, and which button text, if
    // any, to show when it is outside the permitted area.
    override fun onCameraInZoneChanged(state: State<*>, event: CameraInZoneChangedEvent): State<*> {
        if (event.payload is InZone) {
            val inZonePayload = state.payloadOf()
                .setOutOfZoneText(null)
                .setInZone(true)
            // The new state keeps the class of the current one, so a zone change updates the
            // payload without moving the machine to a different state.
            return stateMachine.buildState(State.builder(state.javaClass).setPayload(inZonePayload))
        } else if (event.payload is OutOfZone) {
            val outOfZonePayload = state.payloadOf()
                .setOutOfZoneText(null)
                .setInZone(false)
            return stateMachine.buildState(State.builder(state.javaClass).setPayload(outOfZonePayload))
        } else if (event.payload is OutOfPermitted) {
            // The cast repeats the type check of the branch condition because event.payload is
            // read as a property, so the compiler does not smart-cast it here.
            val buttonText = (event.payload as OutOfPermitted).buttonText
            // Only the out-of-permitted case carries button text; the in-zone and out-of-zone
            // branches clear it to null, so stale text from an earlier out-of-permitted update
            // never survives a zone change.
            val cameraOutOfPermittedPayload = state.payloadOf()
                .setOutOfZoneText(buttonText)
                .setInZone(false)
            return stateMachine.buildState(State.builder(state.javaClass).setPayload(cameraOutOfPermittedPayload))
        }
        // A payload that is none of the three known zone results leaves the state object
        // untouched, so no new state is built and nothing is reported as changed.
        return state
    }

    // The suggestions in the event are not read here; the payload is carried over as it is and
    // only the state changes.
    override fun onDestinationSuggestionsWithDetails(state: State<*>,
        event: DestinationSuggestionsWithDetailsEvent): State<*> {
        // Transition to SetDestinationState with the current payload
        val newState = stateMachine.buildState(
            State.builder(SetDestinationState::class.java)
                .setPayload(state.payloadOf())
                .setReuseLastState(false)
        )
        return newState
    }
}
