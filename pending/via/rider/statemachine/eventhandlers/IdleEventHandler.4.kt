package via.rider.statemachine.eventhandlers

import android.text.TextUtils
import com.mparticle.MParticle
import io.reactivex.Observable
import via.rider.frontend.entity.location.LatLng
import via.rider.infra.analytics.AnalyticsLogger
import via.rider.infra.utils.ObjectUtils
import via.rider.model.AddressEntity
import via.rider.model.LocationSelectionState
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.model.SerializableAddress
import via.rider.model.SerializableFavorite
import via.rider.model.SerializableSuggestion
import via.rider.model.SuggestionType
import via.rider.repository.FavoritesAddressRepository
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
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginFavoriteMarkerState
import via.rider.util.AddressUtils
import via.rider.util.PhoneMaskUtils
import via.statemachine.State
import via.statemachine.annotations.AutoEventHandler

/**
 * Registers every event type this handler receives. An event class missing from this list is not
 * routed here, even if a handler method for it exists.
 */
@AutoEventHandler(
  events =
    [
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
 * Handles the idle-screen events: address input, suggestions, favorites, map moves, passengers,
 * persona and WAV toggles. It uses the repositories inherited from BaseLegacyEventHandler.
 */
class IdleEventHandler : BaseLegacyEventHandler(), StateEventHandler {

  // The suggestion is force-unwrapped, so a null suggestion throws instead of returning null.
  private fun getSuggestionDesc(
    suggestion: SerializableSuggestion?
  ): String? = suggestion!!.serializableFavorite.desc

  // Keeps favorite-element suggestions whose favorite type is 0, 1 or 2
  private fun filterFavoriteSuggestions(
    list: List<SerializableSuggestion>
  ): List<SerializableSuggestion> {
    // Keeps the input order. An empty input gives an empty list.
    val resultList = mutableListOf<SerializableSuggestion>()
    list.forEach {
      // The null check on serializableFavorite comes before the type comparisons, so non-favorite
      // suggestions never have their type read.
      val condition =
        it.suggestionType == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT &&
          it.serializableFavorite != null &&
          (it.serializableFavorite.type == 0 ||
            it.serializableFavorite.type == 1 ||
            it.serializableFavorite.type == 2)
      if (condition) {
        resultList.add(it)
      }
    }

    return resultList
  }

  // The parameters are (toCount, fromCount), in that order, so callers must not swap them. Nothing
  // is logged when plus-one types are enabled. For example, going from 1 to 2 passengers logs
  // from_passenger_count "1" and to_passenger_count "2".
  private fun logPassengerCountUpdate(toCount: Int, fromCount: Int) {
    // This is read on every call, so a toggle change takes effect on the next passenger update.
    val plusOneTypesEnabled = repositoriesContainer.featureToggleRepository.isPlusOneTypesEnabled
    if (!plusOneTypesEnabled) {
      val eventInfo = HashMap<String, String?>()
      eventInfo["method"] = "bubble_selector"
      eventInfo["from_passenger_count"] = fromCount.toString()
      eventInfo["to_passenger_count"] = toCount.toString()
      AnalyticsLogger.logCustomProperty(
        "passenger_update_method",
        MParticle.EventType.Transaction,
        eventInfo
      )
    }
  }

  // Builds the favorites shown for the typed text. Favorite suggestions come first, then the
  // sorted favorites, filtered by the input. Home and work entries are added only when the input
  // is empty.
  private fun buildFavoriteAddressList(
    favoritesAddressRepository: FavoritesAddressRepository,
    userAddress: String
  ): List<SerializableFavorite> {
    // Int.MIN_VALUE is passed straight through to getFavoriteSuggestions.
    val suggestions: MutableList<SerializableAddress> =
      AddressUtils.getFavoriteSuggestions(
        repositoriesContainer,
        Int.MIN_VALUE
      )
    // This is the same mutable list returned by getFavoriteSuggestions, not a copy. The addAll
    // below grows that list.
    val list = suggestions
    val sortedFavorites = getSortedFavorites()
    // The sorted favorites go after the suggestions, so the suggestions keep their leading
    // positions in the result.
    list.addAll(sortedFavorites)

    // blockingGet runs the filter synchronously on the calling thread. Every address must really
    // be a SerializableFavorite, or the cast in toSerializableFavorite throws ClassCastException.
    val favorites: MutableList<SerializableFavorite> =
      filterAddressesByInput(list, userAddress)
        .map { address -> toSerializableFavorite(address) }
        .toList()
        .blockingGet()

    // With typed text, only matching favorites are returned, and no home or work entries are
    // inserted.
    if (TextUtils.isEmpty(userAddress)) {
      val homeAddress =
        favoritesAddressRepository.getHomeFavorite(
          AddressUtils.getHomeAddressLabel(repositoriesContainer)
        )
      // The home entry goes to position 0 only when its name is empty.
      if (TextUtils.isEmpty(homeAddress.name)) {
        val index = 0
        val `object` = homeAddress as SerializableFavorite
        favorites.add(index, `object`)
      }

      val workAddress =
        favoritesAddressRepository.getWorkFavorite(
          AddressUtils.getWorkAddressLabel(repositoriesContainer)
        )
      // The work entry follows the same empty-name rule. When home was inserted, work lands at
      // index 1, right after it. For example, with three filtered favorites plus home, the order
      // is home, work, then the three favorites.
      if (TextUtils.isEmpty(workAddress.name)) {
        // insert after the first entry, if any
        val index = if (favorites.size > 0) 1 else 0

        val `object` = workAddress as SerializableFavorite
        favorites.add(index, `object`)
      }
    }

    val favoritesList = favorites
    return favoritesList
  }

  private fun trackFavoriteSelectedFromMap(
    favorite: SerializableFavorite,
    state: State<*>
  ) {
    val fromAnalyticsContext = RequestedPickupDropoffEvent.getFromAnalyticsContext()
    // Both SetOriginState and the state moving to the origin favorite marker count as pickup.
    // Every other state counts as dropoff.
    val locationState =
      if (state is SetOriginState || state is SetDestinationMovingToOriginFavoriteMarkerState) {
        LocationSelectionState.PICKUP
      } else {
        LocationSelectionState.DROPOFF
      }

    // The selection is recorded on the analytics context first and only then pushed, so the push
    // carries it.
    fromAnalyticsContext.selectFavoriteFromMap(favorite.getType(), locationState)
    fromAnalyticsContext.pushToAnalyticsContext()
  }

  private fun toSerializableFavorite(address: SerializableAddress): SerializableFavorite {
    return address as SerializableFavorite
  }

  // The destination polygon is always overwritten, so a location outside any manual-selection
  // polygon stores null there. The destination address is replaced by the polygon label only when
  // a polygon is found. Otherwise the existing address is kept.
  private fun applyDestinationLatLng(latLng: LatLng, payload: IdleStatePayload) {
    payload.destinationLatLng = latLng
    val destinationPolygon =
      repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(
        latLng.googleStyleLatLng
      )
    payload.corePayload.destinationManuallySelectedPolygon = destinationPolygon

    // The same label fills all three AddressEntity fields.
    destinationPolygon?.let { polygon ->
      payload.destinationAddress = AddressEntity(polygon.label, polygon.label, polygon.label)
    }
  }

  // The filtering is lazy. Nothing is evaluated until the returned Observable is subscribed.
  private fun filterSuggestionsByInput(
    suggestions: List<SerializableSuggestion>,
    input: String
  ): Observable<out SerializableSuggestion> {
    return Observable.fromIterable(suggestions).filter { suggestion ->
      matchesSuggestionInput(input, suggestion)
    }
  }

  // This mirrors applyDestinationLatLng for the origin. The polygon is stored even when null, and
  // the address changes only when a polygon matched.
  private fun applyOriginLatLng(latLng: LatLng, payload: IdleStatePayload) {
    payload.originLatLng = latLng
    val originSelectedPolygon =
      repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(
        latLng.googleStyleLatLng
      )
    payload.setOriginSelectedPolygon(originSelectedPolygon)
    originSelectedPolygon?.let { polygon ->
      payload.originAddress = AddressEntity(polygon.label, polygon.label, polygon.label)
    }
  }

  // A suggestion matches if either its favorite description or its favorite name matches the
  // input. resolveOrNull lets a failing lookup become null instead of throwing.
  private fun matchesSuggestionInput(
    addressInput: String,
    serializableSuggestion: SerializableSuggestion
  ): Boolean {
    return PhoneMaskUtils.matches(
      ObjectUtils.resolveOrNull { getFavoriteDesc(serializableSuggestion) },
      addressInput
    ) ||
      PhoneMaskUtils.matches(
        ObjectUtils.resolveOrNull { getFavoriteName(serializableSuggestion) },
        addressInput
      )
  }

  // Does nothing when the payload has no origin suggestions list. The list is edited in place.
  private fun insertFavoritesIntoOriginSuggestions(
    payload: EditIdleAddressStatePayload
  ) {
    val originAddressesSuggestions: MutableList<SerializableSuggestion>? =
      payload.originAddressesSuggestions

    originAddressesSuggestions?.let { originAddressesSuggestions ->
      val existingFavoritesList = filterFavoriteSuggestions(originAddressesSuggestions)
      // Only the favorites list is supplied. The other sources are empty, and the last two
      // arguments are passed as null and 300.
      val favoriteAddressList =
        buildSuggestionsList(
          emptyList(),
          buildFavoriteAddressList(
            repositoriesContainer.favoritesAddressRepository,
            payload.originAddressInputText ?: ""
          ),
          emptyList(),
          emptyList(),
          null,
          300
        )
      val filteredNewFavorites = filterFavoriteSuggestions(favoriteAddressList)

      // Replace existing favorites with the favorites obtained from buildFavoriteAddressList
      if (existingFavoritesList.isNotEmpty() && filteredNewFavorites.isNotEmpty()) {
        val index =
          if (existingFavoritesList.isNotEmpty()) {
            // The position is found by comparing toString values without regard to case. If no
            // element matches, indexOfFirst returns -1 and the replacement is skipped.
            val existingIndex =
              originAddressesSuggestions.indexOfFirst {
                it.toString().equals(existingFavoritesList.first().toString(), ignoreCase = true)
              }
            existingIndex
          } else Int.MIN_VALUE
        if (index >= 0) {
          // The index is taken before the removal. The first existing favorite is at that index,
          // and the other removed favorites follow it. Items before the index therefore keep their
          // positions. For example, with [a, f1, b, f2] and index 1, removal gives [a, b], and
          // inserting [g1, g2] at 1 gives [a, g1, g2, b].
          originAddressesSuggestions.removeAll(existingFavoritesList)
          originAddressesSuggestions.addAll(index, filteredNewFavorites)
        }
      }
    }
  }

  // This reads serializableFavorite without a null check. Callers wrap it in resolveOrNull.
  private fun getFavoriteDesc(serializableSuggestion: SerializableSuggestion): String? {
    return serializableSuggestion.serializableFavorite.desc
  }

  private fun getFavoriteName(serializableSuggestion: SerializableSuggestion): String? {
    return serializableSuggestion.serializableFavorite.name
  }
}
