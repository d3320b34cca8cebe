package via.rider.statemachine.eventhandlers

import android.location.Address
import com.google.android.gms.maps.model.LatLng
import via.rider.frontend.entity.location.ManualSelectionPolygon
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ListUtils
import via.rider.infra.utils.ObjectUtils
import via.rider.model.MarkerType
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.model.SerializableAddress
import via.rider.model.SerializableFavorite
import via.rider.model.SerializableSuggestion
import via.rider.model.SuggestionType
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
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.RequestingManualSelectionOriginPolygonState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.util.LatLngConverter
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
            ClickCloseLineDetailsEvent::class]
)
class IdleEventHandler : BaseLegacyEventHandler(), MainScreenEventHandler {

    /**
     * Builds the state that follows a chosen origin: manual polygon selection when the origin lies
     * in a manual selection polygon, otherwise destination selection
     */
    private fun buildOriginSelectionState(state: State<*>, idleStatePayload: IdleStatePayload, latLng: LatLng): State<*> {
        val pickupDropoffModel = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        val manualSelectionPolygonMarker = repositoriesContainer.getPolygonsRepository().getManualSelectionPolygonByLocation(latLng)

        val nextState: State<*>
        if (manualSelectionPolygonMarker != null) {
            if (state !is MapMovingStateInterface) {
                // The current state is kept under this key only when the map is not mid-move, so a
                // transient moving state is never the one restored after manual polygon selection.
                stateMachine.savePreviousState("via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY", state)
            }

            // The analytics context is read at the start of the method and pushed back after the
            // polygon is set, so the requested pickup/dropoff record carries the origin polygon
            // for this selection.
            pickupDropoffModel.originPolygon = manualSelectionPolygonMarker
            pickupDropoffModel.pushToAnalyticsContext()

            idleStatePayload.originSelectedPolygon = manualSelectionPolygonMarker
            // The map is re-centred on the stored origin coordinates, not on latLng, before
            // entering the polygon request state.
            idleStatePayload.currentMapLocation = idleStatePayload.originLatLng
            nextState = stateMachine.buildState(State.builder(RequestingManualSelectionOriginPolygonState::class.java).setPayload(idleStatePayload))
        } else {
            // Outside a manual selection polygon, any polygon covering the origin is still
            // recorded for analytics. A failure in the lookup is turned into null by resolveOrNull
            // instead of aborting the transition.
            pickupDropoffModel.originPolygon = ObjectUtils.resolveOrNull { findOriginPolygon(this, latLng) }
            pickupDropoffModel.pushToAnalyticsContext()
            nextState = buildDestinationSelectionState(idleStatePayload, latLng)
        }

        return nextState
    }

    private fun buildDestinationSelectionState(idleStatePayload: IdleStatePayload, latLng: LatLng?): State<*> {
        val destinationLatLng = idleStatePayload.destinationLatLng
        // A destination that already exists and lies in the zone is enough to go straight to
        // SetOriginState ready for a proposal. A null destination, or one outside the zone, sends
        // the user to destination editing instead.
        return if (destinationLatLng != null && isLocationInZone(destinationLatLng.lat, destinationLatLng.lng)) {
            // The keyboard is closed here because no further address input is needed once both
            // ends are set.
            idleStatePayload.corePayload.setKeyboardOpen(false)
            idleStatePayload.isReadyForProposal = true
            stateMachine.buildState(State.builder(SetOriginState::class.java).setPayload(idleStatePayload))
        } else {
            val editDestinationAddressStatePayload = EditIdleAddressStatePayload(idleStatePayload)
            editDestinationAddressStatePayload.corePayload.setKeyboardOpen(true)
            // Destination suggestions are seeded from the origin suggestion source, the same call
            // used when resetting destination suggestions.
            editDestinationAddressStatePayload.destinationAddressesSuggestions = loadOriginSuggestions(true, idleStatePayload.corePayload)
            // latLng is nullable in the signature, but this branch requires it; a null here
            // throws. The caller in this class always passes a non-null value.
            editDestinationAddressStatePayload.setMarker(MarkerType.ORIGIN_MARKER, latLng!!)

            // Text the user had typed in an earlier EditDestinationAddressState in history is
            // carried over, so reopening destination editing does not lose it.
            val editIdleAddressState = stateMachine.getStateInHistoryByClassType(EditDestinationAddressState::class.java) as EditIdleAddressStateInterface?
            if (editIdleAddressState != null) {
                editDestinationAddressStatePayload.destinationAddressInputText = (editIdleAddressState.statePayload as EditIdleAddressStatePayload).destinationAddressInputText
            }
            stateMachine.buildState(State.builder(EditDestinationAddressState::class.java).setPayload(editDestinationAddressStatePayload))
        }
    }


    private fun isLocationInZone(lat: Double, lng: Double, useDestination: Boolean = false): Boolean {
        // By default the origin zone is checked; useDestination selects the destination zone.
        // buildDestinationSelectionState calls this with the default, so the saved destination is
        // checked against the origin zone.
        return if (useDestination) LatLngConverter.isInDestinationZone(repositoriesContainer, LatLng(lat, lng)) else LatLngConverter.isInOriginZone(repositoriesContainer, LatLng(lat, lng))
    }

    private fun buildIdleStateForTransition(idleStatePayload: IdleStatePayload, isOrigin: Boolean, stateToResetTo: Class<out IdleState<*>>?, forceNotifyStateListeners: Boolean): State<*> {
        // An explicit stateToResetTo wins; otherwise the target is SetOriginState for the origin
        // and SetDestinationState for the destination.
        val nextStateType = stateToResetTo
                ?: if (isOrigin) SetOriginState::class.java else SetDestinationState::class.java

        //remove both markers
        idleStatePayload.removeMarker(MarkerType.ORIGIN_MARKER)
        // Both markers are removed for either side, so the next state starts with no markers
        // drawn.
        idleStatePayload.removeMarker(MarkerType.DESTINATION_MARKER)

        // A destination reset keeps the chosen origin and only refreshes the destination
        // suggestions. An origin reset clears every destination field below, because a destination
        // picked for the old origin is no longer valid.
        if (!isOrigin) {
            //reset the suggestions to the origin
            var originAddressSuggestions: List<SerializableSuggestion?> = loadOriginSuggestions(true, idleStatePayload.corePayload)
            val resetDestinationSuggestions: MutableList<SerializableSuggestion> = ArrayList()

            // A non-empty list made up only of header rows leaves resetDestinationSuggestions
            // empty, so the destination suggestions end up empty.
            if (!ListUtils.isEmpty(originAddressSuggestions)) {
                for (suggestion in originAddressSuggestions) {
                    // Header rows (favorite, history and suggestion section titles) are dropped,
                    // so only real entries can be kept. The suggestion!! assumes the loaded list
                    // never holds a null element; a null would throw here.
                    if (!listOf(
                                    SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE,
                                    SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY,
                                    SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION
                            )
                                    .contains(suggestion!!.suggestionType)
                    ) {
                        resetDestinationSuggestions.add(suggestion)
                    }
                    // Caps the reset destination list at three real entries. With five non-header
                    // items, only the first three in list order are kept and the loop stops.
                    if (resetDestinationSuggestions.size >= 3) {
                        break
                    }
                }
                // Only replaced when the loaded list was non-empty; an empty or null result is
                // passed through unchanged rather than becoming an empty filtered list.
                originAddressSuggestions = resetDestinationSuggestions
            }

            idleStatePayload.destinationAddressesSuggestions = originAddressSuggestions
        } else {
            //reset everything for origin address edit
            idleStatePayload.destinationAddress = null
            idleStatePayload.destinationLatLng = null
            idleStatePayload.destinationFavorite = null
            idleStatePayload.destinationPoiEntity = null
            // Clearing the destination also means no proposal can be requested until a new
            // destination is chosen.
            idleStatePayload.isReadyForProposal = false
            idleStatePayload.destinationManuallySelectedPolygon = null
        }
        // forceNotifyListeners lets listeners be notified even when the rebuilt state matches the
        // current one.
        return stateMachine.buildState(
            State.builder(nextStateType).setPayload(idleStatePayload)
                .setForceNotifyListeners(forceNotifyStateListeners)
        )
    }

    /**
     * Combines favorite and predefined suggestions, the given addresses and history suggestions into one list
     */
    private fun mergeSuggestionSources(addresses: List<Address>, filteredFrontendFavorite: List<SerializableFavorite>, filteredHistory: List<SerializableAddress>, predefinedList: List<SerializableSuggestion>, userLocation: via.rider.frontend.entity.location.LatLng, maxRadius: Int?): List<SerializableSuggestion> {
        // Favorites and predefined suggestions are combined first, so one distance filter applies
        // to both.
        val filteredFrontendFavoriteAndPredefined = combineFavoritesAndSuggestions(filteredFrontendFavorite, predefinedList)
        val favoriteAndPredefinedSuggestions = filterSuggestionsByDistance(filteredFrontendFavoriteAndPredefined, userLocation, maxRadius)
        val historySuggestions = buildHistorySuggestions(filteredHistory)
        val historySuggestionsByDistance = filterSuggestionsByDistance(historySuggestions, userLocation, maxRadius)
        // Addresses are not distance-filtered, unlike favorites, predefined suggestions and
        // history.
        val addressSuggestionsList = toAddressSuggestions(addresses)

        // Order is fixed: favorites and predefined first, then the given addresses, then history.
        // All three groups are limited to maxRadius around userLocation except the addresses.
        return object : ArrayList<SerializableSuggestion>() {
            init {
                addAll(favoriteAndPredefinedSuggestions)
                addAll(addressSuggestionsList)
                addAll(historySuggestionsByDistance)
            }
        }
    }

    /**
     * Builds suggestions from favorite addresses, search history, the given addresses and predefined suggestions
     */
    private fun getAddressSuggestions(state: State<*>, searchQuery: String?, addressSuggestions: List<Address>, userLocation: via.rider.frontend.entity.location.LatLng, maxRadius: Int?): List<SerializableSuggestion> {
        // searchQuery is declared nullable but is required here; a null query throws before any
        // suggestion is built.
        val frontendFavorite = buildFavoriteAddressList(repositoriesContainer.getFavoritesAddressRepository(), searchQuery!!)
        val addressSuggestions2 = repositoriesContainer.getAddressHistoryRepository().getHistory()
        val filteredHistory = filterAddressesForSearch(addressSuggestions2, searchQuery)
        // Predefined suggestions are limited to those in the permitted area of the current state's
        // core payload. They are copied with the query before merging, so the repository's own
        // objects are not the ones handed on.
        val predefinedSuggestions = getSuggestionsInPermittedArea(true, getCorePayload2(state))
        val copiedPredefinedSuggestions = copySuggestions(predefinedSuggestions, searchQuery)
        return mergeSuggestionSources(addressSuggestions, frontendFavorite, filteredHistory, copiedPredefinedSuggestions, userLocation, maxRadius)
    }

    companion object {
        private val logger: ViaLogger = ViaLogger.getLogger(
                IdleEventHandler::class.java
        )

        private fun resolveDestinationPolygon(handler: IdleEventHandler, event: ClickSetDestinationEvent): ManualSelectionPolygon? {
            // The destination lookup uses the event payload's location. The second argument true
            // is the same one used for the origin lookup.
            return handler.repositoriesContainer.getPolygonsRepository().getPolygonByLocation(LatLngConverter.toLatLng(event.payload), true)
        }

        private fun findOriginPolygon(handler: IdleEventHandler, originLoc: LatLng): ManualSelectionPolygon? {
            return handler.repositoriesContainer.getPolygonsRepository().getPolygonByLocation(originLoc, true)
        }

        /**
         * Names are compared case-insensitively, so "home" and "Home" sort as equal and "apple"
         * comes before "Banana".
         */
        private fun compareFavoritesByName(favorite: SerializableFavorite, favorite1: SerializableFavorite): Int {
            val name = favorite.name
            val name1 = favorite1.name
            return name.compareTo(name1, ignoreCase = true)
        }
    }
}
