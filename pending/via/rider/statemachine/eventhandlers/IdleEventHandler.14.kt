package via.rider.statemachine.eventhandlers

import via.rider.frontend.entity.location.LatLng
import via.rider.infra.utils.ObjectUtils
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
import via.rider.statemachine.states.idle.SetDestinationMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOnMapDestinationMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetOriginMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.MovingToPreviousOriginLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMapMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToDropoffSuggestionLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToOriginManualSelectionState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToManualSelectionState
import via.rider.statemachine.states.idle.map.SetOriginMapMovingState
import via.rider.statemachine.states.idle.map.SetOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.suggestions.MapMovingToSelectedDestinationAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.MapMovingToSelectedOriginAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOriginLastKnownLocationState
import via.rider.statemachine.states.interfaces.MapMovingToManualSelectionStateInterface
import via.statemachine.Event
import via.statemachine.State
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
        // Toolbar
        PaymentMethodClickedEvent::class,
        ProfileSwitcherClickedEvent::class,
        ChangePersonaRequestSent::class,
        ChangePersonaErrorEvent::class,
        PersonaChangeResponseEvent::class,
        MapReadyEvent::class,
        ClickIdleCurrentLocationButtonEvent::class,
        DeeplinkReceivedEvent::class,
        CameraInZoneChangedEvent::class,
        // Origin manual selection
        ManualSelectionOriginResponseEvent::class,
        ManualSelectionOriginErrorEvent::class,
        ClickInactiveManualSelectionOriginDialogButtonEvent::class,
        ClickManualSelectionOriginListDialogCloseButtonEvent::class,
        ClickOriginWhitelistSelectedEvent::class,
        // Destination manual selection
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
        // Disabled Origin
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
        ClickCloseLineDetailsEvent::class,
    ]
)
/**
 * Handles the idle-screen events listed in the annotation. The handler methods for those events
 * are dispatched by class, so an event added to the list needs a matching override here or in the
 * base handler.
 */
class IdleEventHandler : BaseEventHandler(), StateEventHandler {
    companion object {}

    // Once the camera settles, stores the map position in the payload and picks the next idle state.
    override fun onMapMoveFinished(state: State<*>, event: MapMoveFinishedEvent): State<*> {

        // The parameter is rebound locally so each branch can replace it. When no branch matches,
        // the incoming state is returned unchanged.
        var state: State<*> = state
        // The event payload is required. A finished map move without a payload throws a
        // NullPointerException here, before anything else is updated. For example, a camera target
        // at 40.7, -74.0 becomes LatLng(40.7, -74.0).
        val lng = LatLng(event.payload!!.target.latitude, event.payload!!.target.longitude)

        // The map location and zoom are written before branching, so every next state built below
        // carries the camera position and zoom where the move ended. They are written even when no
        // branch matches.
        val payload = payloadOf(state)
        payload.currentMapLocation = lng
        payload.cameraZoomLevel = event.payload!!.zoom

        // The first two checks compare exact classes, so a subclass of SetOnMapOriginState or
        // SetOnMapDestinationState falls through to the later `is` checks. Every later branch
        // matches subtypes, so the order of the branches decides which one wins when a state class
        // fits more than one.
        if (state::class.java == SetOnMapOriginState::class.java) {
            payload.originLatLng = lng
            state = stateMachine.buildState(
                State
                    .builder(state::class.java)
                    .setPayload(payload)
            )
        } else if (state::class.java == SetOnMapDestinationState::class.java) {
            payload.destinationLatLng = lng
            state = stateMachine.buildState(
                State
                    .builder(state::class.java)
                    .setPayload(payload)
            )
        } else if (state::class.java == SetOriginMovingToSuggestionLocationState::class.java) {
            // When origin confirmation is skipped, reaching a suggested origin goes straight to
            // destination entry instead of stopping on origin confirmation.
            val stateClass =
                if (repositoriesContainer.settingsManager.shouldSkipOriginConfirmation()) SetDestinationState::class.java
                else SetOriginState::class.java
            state = stateMachine.buildState(
                State
                    .builder(stateClass)
                    .setPayload(payload)
            )
        } else if (state::class.java == SetDestinationMovingToSuggestionLocationState::class.java
            || state::class.java == SetOnMapDestinationMovingToSuggestionLocationState::class.java
        ) {

            // Arriving at a destination suggestion marks the payload as complete enough to request
            // a proposal, so the SetDestinationState built next can move on without another user
            // step.
            payload.readyForProposal = true

            state = stateMachine.buildState(
                State
                    .builder(SetDestinationState::class.java)
                    .setPayload(payload)
            )
        } else if (state is SetDestinationMovingToOriginCurrentLocationState) {
            // Only the origin coordinate is taken from the camera here. The destination already in
            // the payload is kept.
            payload.originLatLng = lng

            state = stateMachine.buildState(
                State
                    .builder<SetDestinationState>(SetDestinationState::class.java)
                    .setPayload(payload)
            )
        } else if (state is MapMovingToManualSelectionStateInterface) {

            val origin = event.payload!!.target

            // Within the manual-selection moves, only these two states select an origin. Every
            // other implementation of the interface is treated as a destination selection.
            if (state is SetOnMapOriginMovingToManualSelectionState
                || state is SetOnMapDestinationMovingToOriginManualSelectionState
            ) {
                payload.originLatLng = lng
                // The raw camera target is passed along with the converted LatLng. The helper
                // receives both the payload, already updated with the origin, and the original map
                // coordinate.
                state = buildOriginSelectionState(state, payload, origin)
            } else {
                // This local `event` shadows the parameter. From here on the name refers to the
                // synthetic ClickSetDestinationEvent, whose payload is the settled camera
                // position. The destination path therefore behaves as if the user had tapped "set
                // destination" at that point.
                val event = Event
                    .Builder(via.rider.statemachine.events.idle.ClickSetDestinationEvent::class.java)
                    .setPayload(lng)
                    .build() as ClickSetDestinationEvent
                // The result of the regular set-destination handler becomes the returned state, so
                // any change there also changes how a finished move toward a manual destination
                // selection ends.
                state = onClickSetDestination(state, event)
            }

        } else if (ObjectUtils.isInstanceOfAny(
                state,
                SetOriginMapMovingState::class.java,
                SetOriginMovingToCurrentLocationState::class.java,
                MovingToPreviousOriginLocationState::class.java
            )
        ) {
            // The helper receives the payload after the map location and zoom have been set, so it
            // sees the final camera position.
            applyOriginLatLng(lng, payload)

            // SetOnMapOriginMovingToCurrentLocationState is tested inside this branch, so it can
            // only reach the on-map origin state if it is also an instance of one of the three
            // classes listed above. Otherwise this branch never sees it.
            val nextStateClass =
                if (state is SetOnMapOriginMovingToCurrentLocationState) SetOnMapOriginState::class.java
                else SetOriginState::class.java

            state = stateMachine.buildState(
                State
                    .builder(nextStateClass)
                    .setPayload(payload)
            )
        } else if (state is SetDestinationMapMovingState
            && (stateMachine.isPreviousStateClassEquals(SetDestinationState::class.java) || stateMachine.isPreviousStateClassEquals(
                SetDestinationMapMovingState::class.java
            ))
        ) {
            applyOriginLatLng(lng, payload)

            state = stateMachine.buildState(
                State
                    .builder(SetDestinationState::class.java)
                    .setPayload(payload)
            )

        } else if (ObjectUtils.isInstanceOfAny(
                state,
                SetDestinationMovingToCurrentLocationState::class.java,
                SetDestinationMapMovingState::class.java,
                SetDestinationMovingToDropoffSuggestionLocationState::class.java
            )
        ) {
            applyDestinationLatLng(lng, payload)

            // As with the origin branch, the on-map variant is only reached if that state is also
            // an instance of one of the three listed classes.
            val nextStateClass =
                if (state is SetOnMapDestinationMovingToCurrentLocationState) SetOnMapDestinationState::class.java
                else SetDestinationState::class.java

            state = stateMachine.buildState(
                State
                    .builder(nextStateClass)
                    .setPayload(payload)
            )
        } else if (state is MapMovingToSelectedOriginAddressSuggestionState) {
            // The camera target is not written as the origin here, unlike the map-move branch
            // below. The origin in the payload stays as the chosen suggestion left it.
            state = stateMachine.buildState(
                State
                    .builder(SetOnMapOriginState::class.java)
                    .setPayload(payload)
            )
        } else if (state is SetOnMapOriginMapMovingState) {
            applyOriginLatLng(lng, payload)
            state = stateMachine.buildState(
                State
                    .builder(SetOnMapOriginState::class.java)
                    .setPayload(payload)
            )
        } else if (state is MapMovingToSelectedDestinationAddressSuggestionState) {
            // As with the origin suggestion branch, the destination coordinate stays as the
            // selected suggestion set it, not the camera target.
            state = stateMachine.buildState(
                State
                    .builder(SetOnMapDestinationState::class.java)
                    .setPayload(payload)
            )
        } else if (state is SetOriginAfterProposalState) {
            // Reuse of the last state is turned off so a fresh SetOriginState is built with this
            // payload, rather than a previous instance being returned.
            state = stateMachine.buildState(
                State.builder(SetOriginState::class.java)
                    .setPayload(payload)
                    .setReuseLastState(false)
            )
        } else if (state is SetDestinationAfterProposalState) {
            // The suggestion list is rebuilt from the core payload of the state being left, before
            // the new SetDestinationState is created, so the new state shows it from the start.
            payload.destinationAddressesSuggestions =
                loadOriginSuggestions(true, getCorePayload2(state))
            state = stateMachine.buildState(
                State.builder(SetDestinationState::class.java)
                    .setPayload(payload)
                    .setReuseLastState(false)
            )
        } else if (state is SetOnMapDestinationMovingToFavoriteMarkerState) {
            // Moving onto a favorite marker does not change the destination coordinate. The
            // payload keeps the favorite's location.
            state = stateMachine.buildState(
                State
                    .builder(SetOnMapDestinationState::class.java)
                    .setPayload(payload)
            )
        } else if (state is SetOnMapDestinationMapMovingState) {
            applyDestinationLatLng(lng, payload)
            state = stateMachine.buildState(
                State
                    .builder(SetOnMapDestinationState::class.java)
                    .setPayload(payload)
            )
        } else if (state is SetOriginLastKnownLocationState) {
            // This is the same rule as for a suggested origin, with the condition inverted:
            // without skipping, the user confirms the last known location as the origin first.
            val nextStateClass = if (!repositoriesContainer.settingsManager.shouldSkipOriginConfirmation()) {
                SetOriginState::class.java
            } else {
                SetDestinationState::class.java
            }
            // A fresh state is forced here too, so the last-known-location flow does not resume an
            // earlier origin or destination state object.
            state = stateMachine.buildState(
                State
                    .builder(nextStateClass)
                    .setPayload(payload)
                    .setReuseLastState(false)
            )
        }

        // States not covered above, including moves that end while in an unrelated state, come
        // back as the same state object they arrived as.
        return state
    }

}
