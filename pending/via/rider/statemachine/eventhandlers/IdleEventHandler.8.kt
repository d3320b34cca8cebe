package via.rider.statemachine.eventhandlers

import android.text.TextUtils
import com.google.android.gms.maps.model.LatLngBounds
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ListUtils
import via.rider.model.MarkerType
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
import via.rider.statemachine.states.idle.IdleExitAppState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToDropoffSuggestionManualLocationState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.RequestingOriginAddressAutoCompleteState
import via.rider.statemachine.states.idle.suggestions.SetOriginLastKnownLocationState
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.util.LatLngConverter
import via.smvvm.payload.AlertDialogPayload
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
class IdleEventHandler : BaseLegacyEventHandler(), StateEventHandler {

    companion object {
        private val logger = ViaLogger.getLogger(IdleEventHandler::class.java)
    }

    // Any state that is not an IdleState counts as in zone, so callers never block out-of-zone
    // handling for other state types.
    fun isInZone(state: State<*>): Boolean =
        if (state is IdleState<*>) (state as IdleState<*>).payload.isInZone else true

    // A failed manual origin lookup drops the origin marker and selected polygon before showing
    // the error, so the map does not keep a pickup point that could not be resolved.
    override fun onManualSelectionOriginError(state: State<*>, event: ManualSelectionOriginErrorEvent): State<*> {
        val payload: IdleStatePayload = payloadOf(state)
        payload.removeMarker(MarkerType.ORIGIN_MARKER)
        payload.originSelectedPolygon = null
        val alertDialogPayloadBuilder = AlertDialogPayload.Builder()
        // The dialog message is taken directly from the error event's payload.
        alertDialogPayloadBuilder.setMessage(event.getPayload().getMessage())
        payload.alertDialogPayload = alertDialogPayloadBuilder.build()
        return stateMachine.buildState(
            State.builder(SetOriginState::class.java)
                .setPayload(payload)
        )
    }

    override fun onClickExitAppDialogPositive(
        state: State<*>,
        event: ClickExitAppDialogPositiveEvent
    ): State<*> {
        val payload: IdleStatePayload = payloadOf(state)
        return stateMachine.buildState(
            State.builder(IdleExitAppState::class.java)
                .setPayload(payload)
        )
    }

    // Every edit stores the new text first, so the input field and the payload stay in step even
    // when no search is started.
    override fun onOriginAddressInputEdited(
        state: State<*>,
        event: OriginAddressInputEditedEvent
    ): State<*> {
        val payload: EditIdleAddressStatePayload = editPayloadOf(state)
        val newSearchText: String? = event.getPayload()
        payload.originAddressInputText = newSearchText

        // Empty or null text keeps the current state class instead of requesting autocomplete, so
        // clearing the field sends no request.
        if (TextUtils.isEmpty(newSearchText)) {
            return stateMachine.buildState(
                State.builder(state.javaClass)
                    .setPayload(payload)
                    .setReuseLastState(false)
            )
        } else {
            return stateMachine.buildState(
                State.builder(RequestingOriginAddressAutoCompleteState::class.java)
                    .setPayload(payload)
                    .setReuseLastState(false)
            )
        }
    }

    // Out of zone, the search tap goes to the out-of-zone state instead of opening destination
    // editing.
    override fun onClickSearchDestinationAddressView(state: State<*>, event: ClickSearchDestinationAddressViewEvent): State<*> {
        return if (isInZone(state))
            // A new empty click event is created so the search tap runs exactly the same path as a
            // tap on the destination address view.
            onClickDestinationAddressView(state, ClickDestinationAddressViewEvent())
        else
            buildOutOfZoneState(state)
    }

    // Only Idle-family states re-render on bottom sheet changes; Preschedule and Proposal states
    // are returned unchanged, so no new state is built and no payload field is touched for them.
    override fun onPickupDropoffBottomStateChanged(state: State<*>, event: PickupDropoffBottomStateChangedEvent): State<*> {
        val payload = payloadOf(state)
        val requestedStateClass = state.javaClass
        if (state is PrescheduleState || state is ProposalState) {
            return state
        }
        val currentCorePayload: CorePayload = payload.corePayload
        val currentBottomSheetState: Int = currentCorePayload.bottomSheetState
        // An unchanged sheet state rebuilds the current state class with the incoming state's own
        // payload, skipping every branch below, so nothing is written to the payload in that case.
        if (currentBottomSheetState == event.payload) {
            return stateMachine.buildState(State.builder(requestedStateClass)
                    .setPayload(state.payload))
        }
        // The new sheet state is recorded on the payload before branching, so the dragging,
        // collapsed and expanded checks below all read the event's value, not the previous one.
        payload.bottomSheetState = event.payload.toInt()
        // While the sheet is being dragged the state class stays the same; edit states swap in
        // their edit payload so address input text and suggestions survive the drag.
        return if (payload.isBottomSheetDragging) {
            var payloadToUse: IdleStatePayload = payload
            if (state is EditIdleAddressStateInterface) {
                payloadToUse = editPayloadOf(state)
            }

            stateMachine.buildState(
                State.builder(requestedStateClass)
                    .setPayload(payloadToUse)
            )
        } else {
            // The settings flag is inverted here, so true means the origin input is focused first
            // when the panel opens or collapses.
            val isInputOriginByDefault: Boolean =
                !getRepositoriesContainer().settingsManager.isDestinationInputFirst()
            if (payload.isBottomSheetCollapsed) {
                // Set-on-map states keep their own class in both the collapsed and expanded
                // branches, so moving the sheet never leaves map picking.
                if (state is SetOnMapInterface) {
                    stateMachine.buildState(
                        State.builder(requestedStateClass)
                            .setPayload(payload)
                    )
                } else if (payload.originLatLng == null) {
                    // go to set origin last location
                    payload.originLatLng = getLastKnownLatLng()
                    payload.destinationLatLng = null
                    payload.destinationAddress = null
                    // Edit states are removed from history here so a later expand builds fresh
                    // edit payloads instead of restoring ones tied to the discarded destination.
                    stateMachine.removeStateFromHistoryByClassType(EditOriginAddressState::class.java)
                    stateMachine.removeStateFromHistoryByClassType(EditDestinationAddressState::class.java)
                    buildIdleState(
                        payload,
                        isInputOriginByDefault, SetOriginLastKnownLocationState::class.java, false
                    )
                } else {
                    buildIdleState(payload, isInputOriginByDefault, null, false)
                }
            } else {
                if (state is SetOnMapInterface) {
                    stateMachine.buildState(
                        State.builder(requestedStateClass)
                            .setPayload(payload)
                    )
                } else {
                    // Expanding the sheet always lands in an edit-address state; the current
                    // state's class is kept if it is already one of the two edit states.
                    val editPayload: EditIdleAddressStatePayload = editPayloadOf(state)
                    val corePayload: CorePayload = editPayload.corePayload
                    val isInZone2 = editPayload.isInZone
                    var needToLoadStateClass: Class<out State<*>> = requestedStateClass
                    if (state is EditDestinationAddressState || state is EditOriginAddressState) {
                        // keeps the current state's class
                    } else if (!isInputOriginByDefault && isInZone2) {
                        needToLoadStateClass =
                            EditDestinationAddressState::class.java
                    } else {
                        needToLoadStateClass = EditOriginAddressState::class.java
                    }
                    // A matching edit state in history is reused for its input text and
                    // suggestions, but its core payload is replaced with the current one so shared
                    // ride data stays current.
                    val stateInHistory: EditIdleAddressStateInterface? =
                        stateMachine.getStateInHistoryByClassType(
                            needToLoadStateClass
                        ) as (EditIdleAddressStateInterface?)
                    var payloadToLoad = editPayload
                    if (stateInHistory != null) {
                        payloadToLoad = stateInHistory.getStatePayload() as EditIdleAddressStatePayload
                        payloadToLoad.corePayload = corePayload
                    }
                    // These three fields are written after the history lookup so they apply to the
                    // reused payload as well as to a fresh one.
                    payloadToLoad.isKeyboardOpen = true
                    payloadToLoad.bottomSheetState = event.payload.toInt()
                    payloadToLoad.isInZone = isInZone2
                    // Suggestions are rebuilt only when the list is empty or the input text is
                    // empty, so a user's in-progress search and its results are kept on re-expand.
                    if (needToLoadStateClass == EditDestinationAddressState::class.java
                            && (ListUtils.isEmpty(payloadToLoad.destinationAddressesSuggestions)
                            || TextUtils.isEmpty(payloadToLoad.destinationAddressInputText))
                    ) {
                        payloadToLoad.destinationAddressesSuggestions =
                            buildSuggestions(true, corePayloadOf(state))
                    } else if (ListUtils.isEmpty(payloadToLoad.originAddressesSuggestions)
                            || TextUtils.isEmpty(payloadToLoad.originAddressInputText)
                    ) {
                        payloadToLoad.originAddressesSuggestions =
                            buildSuggestions(false, corePayloadOf(state))
                    }

                    stateMachine.buildState(
                        State.builder(needToLoadStateClass)
                            .setPayload(payloadToLoad)
                    )
                }
            }
        }
    }

    override fun onDropoffSuggestionManualSelectionClick(state: State<*>, event: DropoffSuggestionManualSelectionClickEvent): State<*> {
        val payload: IdleStatePayload = payloadOf(state)
        // The favorite's own point is set first and is used as the destination when no
        // manual-selection polygon contains it.
        payload.destinationLatLng = event.getPayload().getSerializableFavorite().getLatLng()
        val manualSelectionPolygonEntityOrigin =
            getRepositoriesContainer().polygonsRepository
                .getManualSelectionPolygonByLocation(
                    LatLngConverter.toGoogleLatLng(
                        event.getPayload().getSerializableFavorite().getLatLng()
                    )
                )
        // When the point falls inside a manual-selection polygon, the destination is moved to the
        // center of that polygon's bounding box. For corners at (0,0) and (2,4), the center is
        // (1,2).
        if (manualSelectionPolygonEntityOrigin != null) {
            val bounds = LatLngBounds.builder()
            val googleMapsLatLangs = manualSelectionPolygonEntityOrigin.getGoogleTypLatLngList()

            for (latLng in googleMapsLatLangs) {
                bounds.include(latLng)
            }
            // The center is that of the bounding box, not the polygon's centroid, so for concave
            // shapes it can fall outside the polygon itself.
            val centerPoint = bounds.build().center
            payload.destinationLatLng = LatLngConverter.fromGoogleLatLng(centerPoint)
        }
        return stateMachine.buildState(
            State.builder(SetDestinationMovingToDropoffSuggestionManualLocationState::class.java)
                .setPayload(payload)
        )
    }
}
