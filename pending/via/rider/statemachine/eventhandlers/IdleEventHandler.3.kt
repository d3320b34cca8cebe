package via.rider.statemachine.eventhandlers

import android.location.Address
import android.text.TextUtils
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import io.reactivex.Observable
import via.rider.infra.utils.ListUtils
import via.rider.infra.utils.ObjectUtils
import via.rider.interfaces.PayloadWithCore
import via.rider.model.AddressEntity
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
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasAfterSelectingOriginAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInEditOriginAddressState
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface
import via.rider.util.LatLngConverter
import via.rider.util.PhoneMaskUtils
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

/**
 * Lists every event type this handler is registered for. An event type missing from this list is
 * not routed here, even if a handler method for it exists.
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
 * Handles idle-screen events. Its helpers turn favorites, history and geocoder results into
 * suggestion lists, each led by a header item.
 */
class IdleEventHandler : BaseEventHandler(), StateEventHandler {

    private fun favoriteToAddressEntity(serializableFavorite: SerializableFavorite): AddressEntity {
        // `name` falls back to `desc`, and both `shortAddress` and `desc` then fall back to the
        // resolved `name`. For a favorite with no name but a `desc` of "A", all three fields
        // become "A".
        val name = ObjectUtils.resolveOrElse({ serializableFavorite.name }, serializableFavorite.desc)
        val shortAddress = ObjectUtils.resolveOrElse({ serializableFavorite.shortAddress }, name)
        val desc = ObjectUtils.resolveOrElse({ serializableFavorite.desc }, name)
        // Argument order is name, short address, description.
        return AddressEntity(name, shortAddress, desc)
    }

    private fun loadOriginSuggestions(shouldRefreshCurrentLocation: Boolean, corePayload: CorePayload?): List<SerializableSuggestion> {
        val latLng: via.rider.frontend.entity.location.LatLng?
        if (stateMachine.isStateInstanceOf(SetDestinationState::class.java) || stateMachine.isStateInstanceOf(UpdatePermittedAreasAfterSelectingOriginAddressSuggestionState::class.java) || stateMachine.isStateInstanceOf(UpdatePermittedAreasInEditOriginAddressState::class.java)) {
            // The cast assumes the payload is an `IdleStatePayload` in each of these three states.
            // If one of them uses another payload type, this throws `ClassCastException`.
            latLng = (stateMachine.state.payload as IdleStatePayload).originLatLng
        } else {
            // In any other state no origin point is passed, so suggestions are not tied to a
            // current origin.
            latLng = null
        }
        // Requests suggestions with an empty query and an empty starting list.
        return getAddressSuggestions(stateMachine.state, "", ArrayList(), latLng, 300)
    }

    private fun getCorePayload2(state: State<*>): CorePayload? {
        val payload = state.payload
        // Returns null for payloads that do not carry a core payload, so callers must handle the
        // null case.
        if (payload is PayloadWithCore) {
            return payload.corePayload
        }
        return null
    }

    private fun distanceBetween(one: via.rider.frontend.entity.location.LatLng, two: via.rider.frontend.entity.location.LatLng): Double {
        // Great-circle distance in meters on a sphere. The filter below compares this directly to
        // its minimum distance, so that minimum is also in meters.
        return SphericalUtil.computeDistanceBetween(one.googleStyleLatLng, two.googleStyleLatLng)
    }

    private fun toAddressSuggestions(addresses: List<Address>?): List<SerializableSuggestion> {
        if (!ListUtils.isEmpty(addresses)) {
            // The header is emitted before any address is checked, so it survives even if every
            // address is then filtered out. The result can therefore be a list holding only the
            // header.
            return Observable.concat(
                Observable.just(SerializableSuggestion(SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION)),
                Observable.fromIterable(addresses)
                    .map { address -> SerializableSuggestion(address, getPlaceIdFromAddress(address)) }
                    .filter { suggestion -> !TextUtils.isEmpty(suggestion.placeId) }
            ).toList().onErrorReturnItem(emptyList()).blockingGet()
        }
        // A null or empty address list also returns an empty list, with no header.
        return emptyList()
    }

    private fun getEditAddressPayload(state: State<*>): EditIdleAddressStatePayload {
        // The existing payload is reused only when the state implements the edit interface and its
        // payload has the edit type. Otherwise a new edit payload is built around
        // `payloadOf(state)`, and changes to it do not reach `state.payload`.
        if (EditIdleAddressStateInterface::class.java.isAssignableFrom(state.javaClass) && state.payload != null && (state.payload is EditIdleAddressStatePayload)) {
            return state.payload as EditIdleAddressStatePayload
        }
        return EditIdleAddressStatePayload(payloadOf(state))
    }

    private fun filterAddressesByInput(addresses: List<SerializableAddress>, addressInput: String): Observable<out SerializableAddress> {
        // An address matches when either its description or its name matches the input.
        return Observable.fromIterable(addresses).filter { address ->
            PhoneMaskUtils.matchesQuery(address.desc, addressInput) || PhoneMaskUtils.matchesQuery(address.name, addressInput)
        }
    }

    // Favorites inside the service area are kept, as are unnamed favorites of type 1 or 2.
    private fun combineFavoritesAndSuggestions(favoriteAddresses: List<SerializableFavorite>?, suggestions: List<SerializableSuggestion>?): List<SerializableSuggestion> {
        val arrayList = ArrayList<SerializableSuggestion>()
        if (favoriteAddresses != null && !favoriteAddresses.isEmpty()) {
            for (favoriteAddress in favoriteAddresses) {
                val parsed: LatLng? = LatLngConverter.toGoogleLatLng(favoriteAddress.latLng)
                // `&&` binds tighter than `||`, so the service-area check applies only when
                // `parsed` is non-null. Unnamed favorites of type 1 or 2 pass even when their
                // coordinates are null or fall outside the area.
                if (parsed != null && LatLngConverter.isInServiceArea(repositoriesContainer, parsed) || (2 == favoriteAddress.type && TextUtils.isEmpty(favoriteAddress.name)) || (1 == favoriteAddress.type && TextUtils.isEmpty(favoriteAddress.name))) {
                    arrayList.add(SerializableSuggestion(favoriteAddress))
                }
            }
        }
        if (suggestions != null && !suggestions.isEmpty()) {
            arrayList.addAll(suggestions)
        }
        // The favorites header goes at index 0 once anything was collected, even when every entry
        // came from `suggestions` and no favorite passed the filter. Empty inputs give an empty
        // list with no header.
        if (arrayList.size > 0) {
            arrayList.add(0, SerializableSuggestion(SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE))
        }
        return arrayList
    }

    private fun filterAddressesForSearch(addresses: List<SerializableAddress>, addressInput: String): List<SerializableAddress> {
        // Blocks until filtering finishes, then copies the result into a new mutable list.
        return ArrayList<SerializableAddress>(filterAddressesByInput(addresses, addressInput).toList().blockingGet())
    }

    private fun buildHistorySuggestions(historyAddresses: List<SerializableAddress>?): List<SerializableSuggestion> {
        val arrayList = ArrayList<SerializableSuggestion>()
        // A null or empty history returns an empty list with no header.
        if (historyAddresses != null && !historyAddresses.isEmpty()) {
            for (serializableAddress in historyAddresses) {
                // History entries outside the allowed range are dropped before the header is
                // decided.
                if (isWithinRange(serializableAddress.latitude, serializableAddress.longitude)) {
                    arrayList.add(SerializableSuggestion(serializableAddress))
                }
            }
            // The history header is added only if at least one entry survived the range check, so
            // a header is never shown over an empty section.
            if (arrayList.size > 0) {
                arrayList.add(0, SerializableSuggestion(SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY))
            }
        }
        return arrayList
    }

    // Drops favorites that lie closer than the given distance (in meters) to latLngPoint2.
    private fun filterSuggestionsByDistance(result: List<SerializableSuggestion>?, latLngPoint2: via.rider.frontend.entity.location.LatLng?, minDistanceBetweenFavoritesPickupDropoff: Int?): List<SerializableSuggestion>? {
        // The input comes back unchanged, not copied, when `result`, `latLngPoint2` or the
        // distance is null, or when the distance is zero or negative. Suggestions with no
        // favorite, or a favorite with no `latLng`, are always kept.
        return if (result == null || latLngPoint2 == null || minDistanceBetweenFavoritesPickupDropoff == null || minDistanceBetweenFavoritesPickupDropoff <= 0) result else Observable.fromIterable(result).filter { suggestion ->
            if (suggestion.serializableFavorite == null || suggestion.serializableFavorite.latLng == null) {
                true
            } else {
                // A favorite exactly at the limit is kept because the check is `>=`. With a limit
                // of 50, a favorite 49.9 m away is dropped and one 50.0 m away stays.
                distanceBetween(latLngPoint2, suggestion.serializableFavorite.latLng) >= minDistanceBetweenFavoritesPickupDropoff
            }
        }.toList().blockingGet()
    }

    private fun markSuggestionAddedToFavorite(userFavoriteId: String?, suggestions: List<SerializableSuggestion?>) {
        // Does nothing when there are no suggestions or no favorite id.
        if (ListUtils.isEmpty(suggestions) || TextUtils.isEmpty(userFavoriteId)) {
            return
        }
        for (serializableSuggestion in suggestions) {
            // Compares the favorite id with each suggestion's description, as resolved by
            // `getSuggestionDesc`. A failed or null lookup counts as no match.
            if (userFavoriteId == ObjectUtils.resolveOrNull { getSuggestionDesc(serializableSuggestion) }) {
                serializableSuggestion!!.setAddedToFavorite(true)
                // Only the first matching suggestion is marked. Later duplicates with the same
                // description stay unmarked.
                return
            }
        }
    }
}
