package via.rider.statemachine.eventhandlers

import com.google.android.gms.maps.model.LatLng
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
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.WavToggleConfirmationDialogState
import via.rider.statemachine.states.idle.poi.DestinationOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.DestinationPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiMarkerSelectedState
import via.rider.util.LatLngConverter
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

/**
 * [MainScreenEventHandler] for the idle states.
 */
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
    ClickCloseLineDetailsEvent::class,
])
/**
 * Handles the idle-screen events listed in the annotation; each handler takes the current state
 * and returns the next one, returning the same state when nothing should change.
 */
class IdleEventHandler : BaseLegacyEventHandler(), MainScreenEventHandler {

    override fun onClickDismissPoiSelectionAnimationFinished(state: State<*>, event: ClickDismissPoiSelectionAnimationFinishedEvent): State<*> {
        // Popping removes the saved state, so a second dismiss event finds nothing under this key
        // and falls through to the else branch.
        val savedState = stateMachine.popSavedPreviousStateByKey("via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MAP_MARKER_SAVED_STATE_KEY")

        return if (null != savedState) {
            // rebuild the saved state from the current payload, restoring the saved origin data
            if (savedState.payload is IdleStatePayload) {
                // The saved state is used only for its class; its payload contributes only the
                // origin fields copied below, and everything else comes from the current state's
                // payload.
                val savedClass = savedState::class.java
                val newPayload = state.payloadOf()
                // These safe casts cannot fail here because the enclosing check already confirmed
                // the type; the trailing "?: null" changes nothing, so a null saved value simply
                // clears the field.
                newPayload.originLatLng = (savedState.payload as? IdleStatePayload)?.originLatLng ?: null
                newPayload.originAddress = (savedState.payload as? IdleStatePayload)?.originAddress ?: null
                newPayload.originFavorite = (savedState.payload as? IdleStatePayload)?.originFavorite ?: null
                newPayload.originPoiEntity = (savedState.payload as? IdleStatePayload)?.originPoiEntity ?: null
                (savedState.payload as? IdleStatePayload)?.originManuallySelectedPolygon?.let {
                    // The saved originManuallySelectedPolygon is written into
                    // originSelectedPolygon, a differently named field.
                    newPayload.originSelectedPolygon = it
                }
                // The false argument stands in the position where the fallback branch passes true,
                // so the rebuilt payload is used rather than the last state's.
                buildState(savedClass, newPayload, false)
            } else {
                // the saved payload is not an IdleStatePayload - just transition
                buildState(savedState::class.java, true)
            }
        } else {
            // Without a saved state, only the four POI marker states are left; any other state is
            // returned unchanged.
            if (state is OriginPoiMarkerSelectedState ||
                state is OriginOnMapPoiMarkerSelectedState ||
                state is DestinationPoiMarkerSelectedState ||
                state is DestinationOnMapPoiMarkerSelectedState
            ) {
                // The settings choose which input the idle screen returns to: SetOriginState by
                // default, SetDestinationState when the destination is set first.
                val newState =
                    if (!repositoriesContainer.settingsManager.shouldSetDestinationFirst()) SetOriginState::class.java
                    else SetDestinationState::class.java

                // This goes straight through stateMachine.buildState with reuse of the last state,
                // so the target state gets the last state's payload instead of a rebuilt one.
                stateMachine.buildState(State.builder(newState).setReuseLastState(true))
            } else state
        }
    }

    // Rebuilds the current state's class with reuse of the last state, so a canceled marker
    // animation leaves the screen as it was.
    override fun onClickMapMarkerAnimationCanceled(state: State<*>, event: ClickMapMarkerAnimationCanceledEvent): State<*> {
        // transition to the same state
        return stateMachine.buildState(State.builder(state::class.java).setReuseLastState(true))
    }

    // Only the activePersonaChanged flag is set; the rest of the payload is kept and the same
    // state class is rebuilt, so the state reacts to the new persona itself.
    override fun onActivePersonaChanged(state: State<*>, event: OnActivePersonaChangedEvent): State<*> {
        // mark the active persona as changed and rebuild the current state
        return buildState(state::class.java, state.payloadOf().apply {
            activePersonaChanged = true
        })
    }

    override fun onClickSetOrigin(state: State<*>, event: ClickSetOriginEvent): State<*> {
        // The payload is taken from the current state, so only originLatLng is replaced and the
        // other selections are kept.
        val stateChangePayload = state.payloadOf()
        // the current map location GLatLng
        val currentMapLocation: LatLng = event.payload.currentMapLocation.googleStyleLatLng

        // set the current map location as the Origin latlng in payload
        stateChangePayload.originLatLng = LatLngConverter.fromGoogleLatLng(currentMapLocation)

        // The Google LatLng is passed on as well as stored in converted form, because
        // buildOriginSelectionState takes the map location in the Google type.
        return buildOriginSelectionState(state, stateChangePayload, currentMapLocation)
    }

    // Accepting the location services dialog just returns to the previous state; no payload is
    // changed here.
    override fun onClickIdleEnableLocationServicesDialogPositive(
        state: State<*>,
        event: ClickIdleEnableLocationServicesDialogPositiveEvent
    ): State<*> {
        // The result is whatever the state machine reports as previous, with no saved-state key or
        // fallback involved.
        return stateMachine.previousState
    }

    // Selecting a whitelisted destination always leads to SetDestinationState; the second argument
    // to withDestination is passed as null.
    override fun onClickDestinationWhitelistSelected(state: State<*>, event: ClickDestinationWhitelistSelectedEvent): State<*> {
        // The payload comes from state.withDestination, so destination fields are replaced and the
        // rest of the current payload is kept.
        return buildState(State.builder(SetDestinationState::class.java).setPayload(state.withDestination(event.payload, null)))
    }

    // Declining the WAV confirmation goes back to the state saved under the WAV toggle key, using
    // that state's own payload.
    override fun onClickNegativeWavConfirmation(state: State<*>, event: ClickNegativeWavConfirmationEvent): State<*> {
        // The key is popped, so the saved state can be restored only once; a repeated negative
        // click takes the else branch.
        val saved = stateMachine.popSavedPreviousStateByKey("via.rider.statemachine.eventhandlers.IdleEventHandler.WAV_TOGGLE_SAVED_STATE_KEY")

        return if (null != saved) {
            buildState(saved::class.java, saved.payload)
        } else {
            // Without a saved state, the handler stays in WavToggleConfirmationDialogState with
            // the current payload instead of failing.
            buildState(WavToggleConfirmationDialogState::class.java, state.payloadOf())
        }
    }

    // Closing the inactive manual selection dialog returns to the state saved before manual
    // selection was opened.
    override fun onClickInactiveManualSelectionDestinationDialogButton(state: State<*>, event: ClickInactiveManualSelectionDestinationDialogButtonEvent): State<*> {
        // popSavedManualSelectionState consumes the saved entry, so only the first close can
        // restore it.
        val stateObj = popSavedManualSelectionState()

        return if (stateObj != null) {
            buildState(State.builder(stateObj::class.java).setReuseLastState(true))
        } else {
            // With nothing saved, the screen falls back to SetDestinationState, reusing the last
            // state's payload.
            stateMachine.buildState(State.builder(SetDestinationState::class.java).setReuseLastState(true))
        }
    }

    // Closing line details returns to the state saved under the timetable key, or to
    // buildFallbackState if nothing was saved.
    override fun onClickCloseLineDetails(state: State<*>, event: ClickCloseLineDetailsEvent): State<*> {
        val persisted = stateMachine.popSavedPreviousStateByKey("via.rider.statemachine.eventhandlers.IdleEventHandler.PUBLIC_TRANSPORTATION_TIMETABLE_STATE_KEY")

        return if (persisted != null) {
            // Only the saved state's class is used; the true flag is the same one the
            // non-IdleStatePayload branch above passes, rather than passing the saved payload.
            buildState(persisted::class.java, true)
        } else {
            buildFallbackState(state)
        }
    }

    // The saved-state keys are written out as string literals at each call, not held here, so
    // every save and pop of a key must use the exact same string.
    companion object {
    }
}
