package via.rider.statemachine.eventhandlers

import via.rider.infra.logging.ViaLogger
import via.rider.model.MarkerType
import via.rider.model.ProposalDeeplinkWrapper
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.statemachine.analytics.events.proposal.GetProposalResponseAnalytics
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
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.DestinationMapReadyAndMovingState
import via.rider.statemachine.states.idle.map.OriginMapReadyAndMovingState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationAfterOriginSetState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationSelectedState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginAfterDestinationSetState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.loading.MapLoadingState
import via.rider.statemachine.states.loading.MapLoadingWithDeeplinkState
import via.rider.util.LatLngConverter
import via.smvvm.payload.AlertDialogPayload
import via.statemachine.State
import via.statemachine.analytics.AnalyticsContext
import via.statemachine.annotations.AutoEventHandler

@AutoEventHandler(
        events = [KeyboardVisibilityChangeEvent::class, ClickActivityBackButtonEvent::class, OriginSuggestionsWithDetailsEvent::class, DestinationSuggestionsWithDetailsEvent::class, ClickOriginSuggestionEvent::class, ClickDestinationSuggestionEvent::class, ClickSetOriginEvent::class, ClickOriginAddressViewEvent::class, ClickDestinationAddressViewEvent::class, MapMoveStartedEvent::class, MapMoveFinishedEvent::class, MapMoveCanceledEvent::class, ResetOriginEvent::class, ResetDestinationEvent::class, ClickClearOriginAddressInputEvent::class, OriginAddressSuggestionsResponseEvent::class, DestinationAddressSuggestionsResponseEvent::class, ClickClearDestinationAddressInputEvent::class, OriginAddressInputEditedEvent::class, DestinationAddressInputEditedEvent::class, ClickIdleAddPassengerEvent::class, ClickIdleRemovePassengerEvent::class, OriginAddressResponseEvent::class, DestinationGeocodeAddressResponseEvent::class, PaymentMethodClickedEvent::class, ProfileSwitcherClickedEvent::class, ChangePersonaRequestSent::class, ChangePersonaErrorEvent::class, PersonaChangeResponseEvent::class, MapReadyEvent::class, ClickIdleCurrentLocationButtonEvent::class, DeeplinkReceivedEvent::class, CameraInZoneChangedEvent::class, ManualSelectionOriginResponseEvent::class, ManualSelectionOriginErrorEvent::class, ClickInactiveManualSelectionOriginDialogButtonEvent::class, ClickManualSelectionOriginListDialogCloseButtonEvent::class, ClickOriginWhitelistSelectedEvent::class, ClickSetDestinationEvent::class, ManualSelectionDestinationResponseEvent::class, ManualSelectionDestinationErrorEvent::class, ClickInactiveManualSelectionDestinationDialogButtonEvent::class, ClickManualSelectionDestinationListDialogCloseButtonEvent::class, ClickDestinationWhitelistSelectedEvent::class, ClickMapMarkerAnimationFinishedEvent::class, ClickMapMarkerAnimationCanceledEvent::class, PoiSelectedEvent::class, DropoffSuggestionClickEvent::class, DropoffSuggestionManualSelectionClickEvent::class, MapMoveToDropoffSuggestionFinishedEvent::class, ClickMapMarkerEvent::class, PickupDropoffBottomStateChangedEvent::class, ClickSetOnMapEvent::class, DestinationAddressPlaceDetailsRequestSentEvent::class, AddressPlaceDetailsResponseEvent::class, ClickOriginAddressBubbleViewEvent::class, ClickDestinationAddressBubbleViewEvent::class, ClickExitAppDialogPositiveEvent::class, ClickExitAppDialogNegativeEvent::class, ClickIdleChangePlusOneTypesDoneEvent::class, IdlePlusOneTypesErrorEvent::class, ClickSwapOriginAndDestinationEvent::class, SwapOriginAndDestinationFinishedEvent::class, OnActivePersonaChangedEvent::class, ClickOriginOutOfZoneButtonEvent::class, ClickDestinationOutOfZoneButtonEvent::class, ClickAddDestinationSuggestionToFavoriteEvent::class, ClickAddOriginSuggestionToFavoriteEvent::class, AddDestinationToFavoriteAddressPlaceDetailsResponseEvent::class, AddOriginToFavoriteAddressPlaceDetailsResponseEvent::class, AddedFavoriteFinishedEvent::class, ClickToolbarWavButtonEvent::class, ClickPositiveWavConfirmationEvent::class, ClickNegativeWavConfirmationEvent::class, WavToggleUpdateResponseEvent::class, WavToggleUpdateErrorEvent::class, ClickIdleLocationButtonWithGpsTurnedOffEvent::class, ClickIdleEnableLocationServicesDialogPositiveEvent::class, ClickIdleEnableLocationServicesDialogNegativeEvent::class, PickupDropoffBottomStateInitEvent::class, ClickDismissPoiSelectionAnimationFinishedEvent::class, ClickDismissPoiSelectionAnimationCanceledEvent::class, ShowOriginManualSelectionBeforeProposalEvent::class,  UpdatedPermittedAreasInEditOriginAddressEvent::class, UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent::class, UpdatedPermittedAreasAfterClickToEditOriginAddressEvent::class, ClickRefreshEmailVerificationEvent::class, ClickRefreshEmailVerificationFinishedEvent::class, ClickSearchDestinationAddressViewEvent::class, RefreshViewModelsFromLegacyEvent::class, PlusOneTypesLoadingInTheBackgroundEvent::class, PlusOneTypesStoppedLoadingInTheBackgroundEvent::class, ClickShowLineDetailsEvent::class, ClickCloseLineDetailsEvent::class])
/**
 * Handles every event listed in the annotation above for the idle booking screens, mapping the
 * current state and event to the next state built through the state machine.
 */
class IdleEventHandler : BaseEventHandler(), StateEventHandler {

    companion object {
        private val logger = ViaLogger.getLogger(IdleEventHandler::class.java)
    }
    // Returns to whichever state was saved under this key before the email-verification refresh
    // started; the key string must match the one used when the state was saved.
    @Override
    public override fun onClickRefreshEmailVerificationFinished(state: State<*>, event: ClickRefreshEmailVerificationFinishedEvent): State<*> {
        return stateMachine
                .popSavedPreviousStateByKey("via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_REFRESH_MAIL_STATE_KEY")
    }

    @Override
    public override fun onMapReady(state: State<*>, event: MapReadyEvent): State<*> {
        val statePayload: IdleStatePayload
        // An idle state reuses its own payload; any other state, such as a loading state, gets a
        // new IdleStatePayload around an empty CorePayload.
        if (state is IdleState) {
            statePayload = state.getStatePayload() as IdleStatePayload
        } else {
            statePayload = IdleStatePayload(CorePayload())
        }
        // An origin already present in an idle payload is kept; the map-ready location only fills
        // the origin when none was set, so a returning idle state does not lose the rider's chosen
        // pickup.
        if (statePayload.getOriginLatLng() == null) {
            statePayload.setOriginLatLng(event.getPayload())
        }
        // Passenger and plus-one counts are carried over from the loading state's payload, because
        // a fresh IdleStatePayload built for a non-idle state would otherwise start with default
        // counts.
        if (state is MapLoadingState) {
            val payload: IdleStatePayload = state.getPayload()
            statePayload.setPlusOneTypesLoadingInTheBackground(payload.isPlusOneTypesLoadingInTheBackground)
            statePayload.setPassengersCount(payload.getPassengersCount())
            statePayload.setPlusOneTypesItemsCount(payload.getPlusOneTypesItemsCount())
        }
        statePayload.setCurrentMapLocation(event.getPayload())
        // In the destination-first flow the destination list is seeded by calling
        // loadOriginSuggestions with true, so the same loader serves both fields and the flag
        // selects the variant.
        if (repositoriesContainer.settingsManager.isDestinationFirstFlow()) {
            statePayload.setDestinationAddressesSuggestions(
                    this.loadOriginSuggestions(true, getCorePayload2(state)))
        }
        // Proposal-response analytics are cleared and the flow start time is reset here, so that
        // timing measured from RequestedPickupDropoffEvent starts when the map becomes usable
        // rather than when an earlier flow began.
        AnalyticsContext.getInstance().clearAllForAnalyticsLog(GetProposalResponseAnalytics::class.java)
        val requestStartTs: RequestedPickupDropoffEvent = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        requestStartTs.setFlowStartTs(System.currentTimeMillis())
        requestStartTs.pushToAnalyticsContext()
        val newState: State<*>
        // A deeplink received while the map was loading takes priority over the normal flow; the
        // deeplink state is built from the payload prepared above, so it already holds the origin,
        // location and passenger data.
        if (state is MapLoadingWithDeeplinkState) {
            val proposalDeeplink: ProposalDeeplinkWrapper = state.getStatePayload().getProposalDeeplink()
            newState = this.buildDeeplinkState(proposalDeeplink, state, statePayload)
        } else {
            // Without a deeplink the next state depends only on the flow setting: origin selection
            // first by default, destination selection first when destination-first is enabled.
            if (!repositoriesContainer.settingsManager.isDestinationFirstFlow()) {
                newState = stateMachine
                        .buildState(State.builder(OriginMapReadyAndMovingState::class.java).setPayload(statePayload))
            } else {
                newState = stateMachine
                        .buildState(State.builder(DestinationMapReadyAndMovingState::class.java).setPayload(statePayload))
            }
        }
        return newState
    }

    @Override
    public override fun onClickOriginAddressBubbleView(state: State<*>,
                                                       event: ClickOriginAddressBubbleViewEvent): State<*> {
        return this.buildEditOriginAddressState(state)
    }

    @Override
    public override fun onClickManualSelectionOriginListDialogCloseButton(state: State<*>,
                                                                          event: ClickManualSelectionOriginListDialogCloseButtonEvent): State<*> {
        return this.closeDialog(state)
    }

    // On a manual destination error the destination marker and its selected polygon are cleared
    // before the alert is shown, so the map does not keep a destination that was rejected.
    @Override
    public override fun onManualSelectionDestinationError(state: State<*>,
                                                          event: ManualSelectionDestinationErrorEvent): State<*> {
        val payload: IdleStatePayload = payloadOf(state)
        payload.removeMarker(MarkerType.DESTINATION_MARKER)
        payload.setDestinationManuallySelectedPolygon(null)
        val alertBuilder: AlertDialogPayload.Builder = AlertDialogPayload.Builder()
        alertBuilder.setMessage(event.getPayload().getMessage())
        payload.setAlertDialogPayload(alertBuilder.build())
        // The state class is unchanged; only the payload, now carrying the alert, is replaced.
        val newState: State<*> = stateMachine
                .buildState(State.builder(state.javaClass).setPayload(payload))
        return newState
    }

    // Clearing the origin input resets the text to empty and reloads the default origin
    // suggestions with false, so the list shows the suggestions for an empty query rather than
    // stale results.
    @Override
    public override fun onClickClearOriginAddressInput(state: State<*>,
                                                       event: ClickClearOriginAddressInputEvent): State<*> {
        val payload: EditIdleAddressStatePayload = getEditAddressPayload(state)
        payload.setOriginAddressInputText("")
        payload.setOriginAddressesSuggestions(this.loadOriginSuggestions(false, getCorePayload2(state)))
        // setReuseLastState(false) forces a new EditOriginAddressState instance, so the cleared
        // text and suggestions are applied even though the state class does not change.
        val newState: State<*> = stateMachine
                .buildState(
                        State.builder(EditOriginAddressState::class.java).setPayload(payload).setReuseLastState(false))
        return newState
    }

    // A geocoded destination marks the payload ready for a proposal.
    @Override
    public override fun onDestinationGeocodeAddressResponse(state: State<*>,
                                                            event: DestinationGeocodeAddressResponseEvent): State<*> {
        val payload: IdleStatePayload = payloadOf(state)
        payload.setDestinationAddress(event.getPayload().getAddress())
        payload.setReadyForProposal(true)
        var stateClass: Class<*> = state.javaClass
        // Choosing a destination on the map ends in SetDestinationState; every other state keeps
        // its own class with the new address.
        if (state is SetOnMapDestinationSelectedState) {
            stateClass = SetDestinationState::class.java
        }
        val newState: State<*> = stateMachine
                .buildState(State.builder(stateClass).setPayload(payload).setReuseLastState(false))
        return newState
    }

    @Override
    public override fun onClickOriginOutOfZoneButton(state: State<*>,
                                                     event: ClickOriginOutOfZoneButtonEvent): State<*> {
        return this.buildEditOriginAddressState(state)
    }

    // Switches to picking a point on the map for whichever end is being edited. The marker for
    // that end is removed because the map centre now stands for it, while the other end's marker
    // is shown when its coordinates are known.
    @Override
    public override fun onClickSetOnMap(state: State<*>, event: ClickSetOnMapEvent): State<*> {
        var newState: State<*>
        val payload: IdleStatePayload = payloadOf(state)
        // The keyboard is closed first, since map selection needs no text input.
        payload.getCorePayload().setKeyboardOpen(false)
        if (state is SetOriginState) {
            payload.removeMarker(MarkerType.ORIGIN_MARKER)
            var stateClass: Class<*> = SetOnMapOriginState::class.java
            // When a destination already exists, the AfterDestinationSet variant is used and the
            // destination marker is redrawn; the !! holds because the converter is given a
            // non-null coordinate here.
            if (payload.getDestinationLatLng() != null) {
                payload.setMarker(MarkerType.DESTINATION_MARKER, LatLngConverter.toGoogleLatLng(payload.getDestinationLatLng())!!)
                stateClass = SetOnMapOriginAfterDestinationSetState::class.java
            }
            // The in-zone flag is recomputed from the current map centre so the origin picker
            // starts with the correct zone status; it is left as is when no location is known yet.
            if (payload.getCurrentMapLocation() != null) {
                payload.setInZone(isInZone(payload.getCurrentMapLocation().lat,
                        payload.getCurrentMapLocation().lng))
            }
            newState = stateMachine
                    .buildState(State.builder(stateClass).setPayload(payload).setReuseLastState(false))
        } else {
            // Any state other than SetOriginState is treated as destination editing.
            payload.removeMarker(MarkerType.DESTINATION_MARKER)
            var stateClass: Class<*> = SetOnMapDestinationState::class.java
            // When an origin already exists, the AfterOriginSet variant is used and the origin
            // marker stays visible as a reference point.
            if (payload.getOriginLatLng() != null) {
                payload.setMarker(MarkerType.ORIGIN_MARKER, LatLngConverter.toGoogleLatLng(payload.getOriginLatLng())!!)
                stateClass = SetOnMapDestinationAfterOriginSetState::class.java
            }
            newState = stateMachine
                    .buildState(State.builder(stateClass).setPayload(payload).setReuseLastState(false))
        }
        return newState
    }

}
