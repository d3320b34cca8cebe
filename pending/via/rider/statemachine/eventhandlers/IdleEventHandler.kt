package via.rider.statemachine.eventhandlers

import android.location.Address

import androidx.annotation.VisibleForTesting
import com.google.android.gms.maps.model.LatLng

import maacom.saptco.R
import via.rider.controllers.PoiSuggestionsController
import via.rider.frontend.entity.ride.RideLocation
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ListUtils
import via.rider.model.AddressEntity
import via.rider.model.ProposalDeeplinkWrapper
import via.rider.model.SerializableFavorite
import via.rider.model.SerializableSuggestion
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
import via.rider.statemachine.states.accepted.AcceptedState
import via.rider.statemachine.states.boarded.BoardedState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.RequestingManualSelectionDestinationPolygonState
import via.rider.statemachine.states.idle.RequestingManualSelectionOriginPolygonState
import via.rider.statemachine.states.idle.SetOnMapRequestingManualSelectionDestinationPolygonState
import via.rider.statemachine.states.idle.SetOnMapRequestingManualSelectionOriginPolygonState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.statemachine.states.loading.MapLoadingWithDeeplinkState
import via.rider.statemachine.states.proposal.ProcessingProposalDeeplinkState
import via.rider.util.address.AirportSuggestions
import via.smvvm.payload.AlertDialogPayload
import via.smvvm.payload.IPayloadWithAlertDialog
import via.statemachine.State
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler

/**
 * Idle State Event Handler.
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
/**
 * The constructor is visible for tests; elsewhere it is meant to be treated as private
 * (VisibleForTesting value 2). The handler owns no state of its own beyond the POI controller, and
 * reads and builds states through the state machine.
 */
class IdleEventHandler @VisibleForTesting(otherwise = 2) constructor(stateMachine: StateMachine, private val mPoiSuggestionsController: PoiSuggestionsController): BaseLegacyEventHandler(stateMachine),
    StateEventHandler {
    private fun copySuggestions(
        suggestions: List<SerializableSuggestion>,
        filterText: String
    ): List<SerializableSuggestion> {
        // An empty input list returns a fresh empty list without running the text filter.
        // Otherwise the filtered result is copied into a new ArrayList, so callers may modify it.
        return if (ListUtils.isEmpty(suggestions)) {
            emptyList()
        } else {
            val filteredSuggestions = filterSuggestionsByInput(suggestions, filterText)
            ArrayList(filteredSuggestions.k0().c())
        }
    }

    private fun getSuggestionsInPermittedArea(
        isForDestination: Boolean,
        corePayload: CorePayload
    ): ArrayList<SerializableSuggestion>? = if (isForDestination) {
        AirportSuggestions.buildSuggestions(
            { latlng -> isPermittedLatLng(latlng) },
            null,
            corePayload,
            repositoriesContainer
        )
    } else {
        null
    }

    // A missing coordinate counts as not permitted, so suggestions without a position are dropped.
    private fun isPermittedLatLng(latLng: LatLng?): Boolean = if (latLng != null) {
        isPermittedCoordinate(latLng.latitude, latLng.longitude)
    } else {
        false
    }

    private fun getSortedFavorites(): List<SerializableFavorite> {
        // Each favorite POI is converted one by one into a new list. The controller's list is
        // never modified or reordered.
        val hotspots = ArrayList<SerializableFavorite>().apply {
            mPoiSuggestionsController.favoritesPoiList.forEach { poi -> add(mPoiSuggestionsController.toSerializableFavorite(poi)) }
        }
        // Ordering follows compareFavoritesByName. Entries that compare equal keep their
        // conversion order, because sortedWith is a stable sort.
        return hotspots.sortedWith { one, other -> one.compareFavoritesByName(other) }
    }

    private fun buildDeeplinkState(
        deeplinkWrapper: ProposalDeeplinkWrapper,
        previousState: State<*>,
        payload: Any?
    ): State<*> {
        val errorStringResId: Int
        // An invalid link always ends with the wrong-link message, whatever state the rider is in.
        // Only valid links are checked against the ride stage.
        if (deeplinkWrapper.isValid()) {
            when (previousState) {
                is AcceptedState -> {
                    errorStringResId = R.string.deeplinking_already_in_pickup_msg
                }
                is BoardedState -> {
                    errorStringResId = R.string.deeplinking_already_in_ride_msg
                }
                else -> {
                    // A valid link outside pickup or ride goes straight to proposal processing.
                    // The event payload is used only if it is an IdleStatePayload; otherwise the
                    // previous state's payload carries the deeplink.
                    val statePayload = if (payload is IdleStatePayload) payload else previousState.payloadOf()
                    return buildState(
                        ProcessingProposalDeeplinkState::class.java,
                        statePayload.setProposalDeeplink(deeplinkWrapper)
                    )
                }
            }
        } else {
            errorStringResId = R.string.deeplinking_wrong_link_msg
        }
        // Falls back to the previous state's payload only when no payload came with the event. The
        // error dialog is attached only when the event payload itself implements
        // IPayloadWithAlertDialog, so a null payload rebuilds the state without any message.
        val newPayload = payload ?: previousState.statePayload
        (payload as? IPayloadWithAlertDialog)?.let {
            val alertDialogPayload = AlertDialogPayload.Builder().apply {
                messageId = errorStringResId
            }.build()
            it.setAlertDialogPayload(alertDialogPayload)
        }
        // A deeplink that arrived while the map was loading returns to the address state saved
        // before loading, rather than rebuilding the loading state. newPayload is not used on this
        // branch.
        return if (previousState is MapLoadingWithDeeplinkState) {
            previousState.resetToPreviousAddressState()
        } else {
            stateMachine.buildState(State.builder(previousState.javaClass).setPayload(newPayload))
        }
    }

    // The set-on-map variant is chosen only when the previous state implements SetOnMapInterface,
    // so the polygon request returns to map selection instead of the list flow.
    private fun getManualSelectionDestinationStateClass(): Class<out IdleState<*>> {
        return if (stateMachine.isPreviousStateInstanceOf(SetOnMapInterface::class.java)) {
            SetOnMapRequestingManualSelectionDestinationPolygonState::class.java
        } else {
            RequestingManualSelectionDestinationPolygonState::class.java
        }
    }

    // Mirrors the destination choice. Both must stay in step, or origin and destination would
    // return to different flows.
    private fun getManualSelectionOriginStateClass(): Class<out IdleState<*>> {
        return if (stateMachine.isPreviousStateInstanceOf(SetOnMapInterface::class.java)) {
            SetOnMapRequestingManualSelectionOriginPolygonState::class.java
        } else {
            RequestingManualSelectionOriginPolygonState::class.java
        }
    }

    // The manual-selection key is popped first. The map-marker key is popped only when that
    // returns null, so if both were saved, the map-marker state stays stored for a later pop.
    // Returns null when neither key holds a state.
    private fun popSavedManualSelectionState(): State<*>? = stateMachine.popSavedPreviousStateByKey(
        "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY"
    ) ?: stateMachine.popSavedPreviousStateByKey(
        "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MAP_MARKER_SAVED_STATE_KEY"
    )

    private fun applyManualSelectionOrigin(
        idleStatePayload: IdleStatePayload,
        manualOrigin: RideLocation?
    ): IdleStatePayload {
        manualOrigin?.let {
            idleStatePayload.originLatLng = it.latlng
            val label: String = idleStatePayload.originManuallySelectedPolygon.label
            // The polygon label comes first, then the location label. For example, polygon
            // "Terminal A" and location "Gate 3" give "Terminal A, Gate 3", with the polygon label
            // alone as the third field.
            val displayName = "$label, ${it.label}"
            idleStatePayload.originAddress = AddressEntity(displayName, displayName, label)
        }

        // Runs even when manualOrigin is null. The flag then turns false, but the origin position
        // and address set earlier are left unchanged.
        idleStatePayload.setIsOriginManuallySelected(manualOrigin != null)

        return  idleStatePayload
    }

    // Returns null when the Address has no extras bundle or the place-id key was never stored.
    private fun getPlaceIdFromAddress(address: Address): String? = address.extras?.getString(
        "via.rider.activities.SuggestedAddressUtils.BUNDLE_PREDICTION_PLACE_ID",
        null
    )

    // Only the favorite's coordinate is checked. Name and address text do not affect validity.
    private fun isSuggestionLatLngValid(suggestion: SerializableSuggestion): Boolean = suggestion.serializableFavorite.latLng.isValid()

    private fun buildEditOriginAddressState(previousState: State<*>): State<*> {
        // Destination text typed so far is carried over only when coming from the destination edit
        // screen, so switching fields does not lose it. Its payload is assumed to be an
        // EditIdleAddressStatePayload.
        val destinationInputText = if (previousState is EditDestinationAddressState) {
            val editIdleState = previousState.statePayload
            (editIdleState as EditIdleAddressStatePayload).destinationAddressInputText
        } else {
            null
        }
        val prevEditOriginState: EditOriginAddressState? = stateMachine.getStateInHistoryByClassType(EditOriginAddressState::class.java)
        val corePayload = previousState.payloadOf()
        // Returning to an earlier origin edit reuses that state's payload, so its input text and
        // other edit fields survive. Only these five core fields are refreshed from the current
        // state, and favorites are inserted again into the origin suggestions.
        return if (prevEditOriginState != null) {
            // The cast assumes every EditOriginAddressState holds an EditIdleAddressStatePayload;
            // any other payload type throws ClassCastException here.
            val payload = prevEditOriginState.payload as EditIdleAddressStatePayload
            payload.apply {
                originAddress = corePayload.originAddress
                originLatLng = corePayload.originLatLng
                bottomSheetState = corePayload.bottomSheetState
                currentMapLocation = corePayload.currentMapLocation
                isInZone = corePayload.isInZone
            }
            insertFavoritesIntoOriginSuggestions(payload)
            buildState(prevEditOriginState.javaClass, payload)
        } else {
            // The keyboard is forced open only on the fresh path. The reuse path keeps whatever
            // keyboard flag the earlier payload had.
            corePayload.isKeyboardOpen = true
            val statePayload = EditIdleAddressStatePayload(corePayload).apply {
                originAddressesSuggestions = loadOriginSuggestions(false, previousState.getCorePayload2())
                destinationAddressInputText = destinationInputText
            }
            // setReuseLastState(true) lets the machine reuse an existing instance of this state
            // class instead of stacking a new one.
            stateMachine.buildState(State.builder(EditOriginAddressState::class.java).setPayload(statePayload).setReuseLastState(true))
        }
    }

    private fun getFavoriteName(favorite: SerializableFavorite): String = favorite.name

    companion object {
        private val logger = ViaLogger.getLogger(IdleEventHandler::class.java)
    }
}
