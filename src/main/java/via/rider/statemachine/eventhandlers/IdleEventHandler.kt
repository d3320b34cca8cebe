package via.rider.statemachine.eventhandlers

import android.location.Address
import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.SphericalUtil
import com.mparticle.MParticle

import io.reactivex.Observable
import maacom.saptco.R

import via.rider.ViaRiderApplication
import via.rider.analytics.EventTracker
import via.rider.controllers.PoiSuggestionsController
import via.rider.frontend.entity.location.ManualSelectionPolygon
import via.rider.frontend.entity.ride.RideLocation
import via.rider.frontend.response.ManualSelectionWhitelistsResponse
import via.rider.infra.analytics.AnalyticsLogger
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ListUtils
import via.rider.infra.utils.ObjectUtils
import via.rider.interfaces.PayloadWithCore
import via.rider.model.AddressEntity
import via.rider.model.LocationSelectionState
import via.rider.model.ManualSelectionDialogDetails
import via.rider.model.MarkerType
import via.rider.model.ProposalDeeplinkWrapper
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.model.SerializableAddress
import via.rider.model.SerializableFavorite
import via.rider.model.SerializableSuggestion
import via.rider.model.SuggestionType
import via.rider.repository.FavoritesAddressRepository
import via.rider.repository.PoiDataRepository
import via.rider.repository.RepositoryManager
import via.rider.repository.entities.PoiEntity
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.analytics.events.idle.ClickSetOriginAnalytics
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
import via.rider.statemachine.payload.InZone
import via.rider.statemachine.payload.MapMarkerType
import via.rider.statemachine.payload.OutOfPermitted
import via.rider.statemachine.payload.OutOfZone
import via.rider.statemachine.payload.PlusOneTypesEventPayload
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.accepted.AcceptedState
import via.rider.statemachine.states.boarded.BoardedState
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesErrorDialogState
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesState
import via.rider.statemachine.states.idle.IdleEnableLocationServicesDialogState
import via.rider.statemachine.states.idle.IdleExitAppDialogState
import via.rider.statemachine.states.idle.IdleExitAppState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.ManualSelectionInactiveDestinationState
import via.rider.statemachine.states.idle.ManualSelectionInactiveOriginState
import via.rider.statemachine.states.idle.RefreshEmailVerificationSetDestinationState
import via.rider.statemachine.states.idle.RefreshEmailVerificationSetOnMapDestinationState
import via.rider.statemachine.states.idle.RefreshEmailVerificationSetOnMapOriginState
import via.rider.statemachine.states.idle.RefreshEmailVerificationSetOriginState
import via.rider.statemachine.states.idle.RequestingManualSelectionDestinationPolygonState
import via.rider.statemachine.states.idle.RequestingManualSelectionOriginPolygonState
import via.rider.statemachine.states.idle.RequestingWavToggleInDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInOriginState
import via.rider.statemachine.states.idle.RequestingWavToggleInSetOnMapDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInSetOnMapOriginState
import via.rider.statemachine.states.idle.SetDestinationMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOnMapDestinationMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetOnMapRequestingManualSelectionDestinationPolygonState
import via.rider.statemachine.states.idle.SetOnMapRequestingManualSelectionOriginPolygonState
import via.rider.statemachine.states.idle.SetOriginMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.ShowManualSelectionDestinationState
import via.rider.statemachine.states.idle.ShowManualSelectionOriginState
import via.rider.statemachine.states.idle.WavToggleConfirmationDialogState
import via.rider.statemachine.states.idle.map.DestinationMapReadyAndMovingState
import via.rider.statemachine.states.idle.map.MovingToPreviousOriginLocationState
import via.rider.statemachine.states.idle.map.OriginMapReadyAndMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMapMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToDropoffSuggestionLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToDropoffSuggestionManualLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginCurrentLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginPoiMarkerState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToPoiMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToManualSelectionState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToOriginManualSelectionState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToPoiMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToManualSelectionState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToPoiMarkerState
import via.rider.statemachine.states.idle.map.SetOriginMapMovingState
import via.rider.statemachine.states.idle.map.SetOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOriginMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetOriginMovingToPoiMarkerState
import via.rider.statemachine.states.idle.map.WaitingForMapMovingToPreviousOriginLocationState
import via.rider.statemachine.states.idle.poi.DestinationOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.DestinationOnMapPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.DestinationPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.DestinationPoiPublicTransportWithLineDetailsSelectedState
import via.rider.statemachine.states.idle.poi.DestinationPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiPublicTransportWithLineDetailsSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressBackPressedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressBackPressedState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.MapMovingToSelectedDestinationAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.MapMovingToSelectedOriginAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.RequestingAddDestinationSuggestionToFavoriteAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.RequestingAddOriginSuggestionToFavoriteAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.RequestingDestinationAddressAutoCompleteState
import via.rider.statemachine.states.idle.suggestions.RequestingDestinationAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.RequestingOriginAddressAutoCompleteState
import via.rider.statemachine.states.idle.suggestions.RequestingOriginAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationAfterOriginSetState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationSelectedState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginAfterDestinationSetState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOriginLastKnownLocationState
import via.rider.statemachine.states.idle.suggestions.SwapDestinationToOriginState
import via.rider.statemachine.states.idle.suggestions.SwapOriginToDestinationState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasAfterSelectingOriginAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInClickToEditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInEditOriginAddressState
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface
import via.rider.statemachine.states.interfaces.IdlePublicTransportationLineDetailsInterface
import via.rider.statemachine.states.interfaces.IdlePublicTransportationTimetableInterface
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.statemachine.states.interfaces.MapMovingToManualSelectionStateInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.statemachine.states.loading.MapLoadingState
import via.rider.statemachine.states.loading.MapLoadingWithDeeplinkState
import via.rider.statemachine.states.proposal.ProcessingProposalDeeplinkState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState
import via.rider.util.AddressUtils
import via.rider.util.LatLngConverter
import via.rider.util.PhoneMaskUtils
import via.rider.util.PoiUtils
import via.rider.util.address.AirportSuggestions
import via.smvvm.payload.AlertDialogPayload
import via.smvvm.payload.IPayloadWithAlertDialog
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.StateEventPair
import via.statemachine.StateMachine
import via.statemachine.TypeAndPayload
import via.statemachine.analytics.AnalyticsContext
import via.statemachine.annotations.AutoEventHandler
import via.statemachine.exceptions.IllegalEventInStateException

/**
 * Idle State Event Handler.
 */
/**
 * Handles events that happen on the state machine's idle screen.
 */
/**
 * [MainScreenEventHandler] for the idle states.
 */
@Suppress("TooManyFunctions", "MaxLineLength", "LargeClass")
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
 * The primary constructor accepts the POI suggestions controller so a test can pass its own.
 * `otherwise = 2` is `VisibleForTesting.PRIVATE`, so production code is expected to use the
 * secondary constructor.
 */
class IdleEventHandler @VisibleForTesting(otherwise = 2) constructor(stateMachine: StateMachine, private val mPoiSuggestionsController: PoiSuggestionsController): BaseLegacyEventHandler(stateMachine),
    StateEventHandler {
    // Builds the default controller from the application instance, a new `RepositoryManager` and
    // the process lifecycle owner, so the controller follows the whole app's lifecycle rather than
    // one screen.
    constructor(stateMachine: StateMachine) : this(stateMachine,
        PoiSuggestionsController(ViaRiderApplication.getInstance(), RepositoryManager(ViaRiderApplication.getInstance()),
            ProcessLifecycleOwner.get()))

    // Returns an empty list for empty input. Otherwise it keeps only the suggestions whose
    // favorite description or name matches `filterText`, using `PhoneMaskUtils.matches` through
    // `filterSuggestionsByInput`.
    private fun copySuggestions(
        suggestions: List<SerializableSuggestion>,
        filterText: String
    ): List<SerializableSuggestion> {
        return if (ListUtils.isEmpty(suggestions)) {
            emptyList()
        } else {
            val filteredSuggestions = filterSuggestionsByInput(suggestions, filterText)
            // `fromIterable` emits synchronously, so `blockingGet` returns at once. Wrapping the
            // result in a new `ArrayList` gives the caller a list it can change without touching
            // `suggestions`.
            ArrayList(filteredSuggestions.toList().blockingGet())
        }
    }

    // Only destination lookups get predefined airport suggestions. The origin case returns null,
    // which `getAddressSuggestions` turns into an empty list with `orEmpty()`.
    private fun getSuggestionsInPermittedArea(
        isForDestination: Boolean,
        corePayload: CorePayload?
    ): ArrayList<SerializableSuggestion>? = if (isForDestination) {
        // The predicate passed to `AirportSuggestions` keeps only the suggestions whose
        // coordinates fall inside the permitted areas, as checked by `isPermittedLatLng`.
        AirportSuggestions.buildSuggestions(
            { latlng -> isPermittedLatLng(latlng) },
            null,
            corePayload,
            repositoriesContainer
        )
    } else {
        null
    }

    // A null coordinate counts as outside the permitted areas, so suggestions without a location
    // are not offered.
    private fun isPermittedLatLng(latLng: LatLng?): Boolean = if (latLng != null) {
        isLocationInZone(latLng.latitude, latLng.longitude)
    } else {
        false
    }

    // Converts every POI held by the suggestions controller into a favorite. It then sorts them by
    // name, ignoring case, with `compareFavoritesByName`, so unnamed entries sort as empty strings
    // ahead of named ones.
    private fun getSortedFavorites(): List<SerializableFavorite> {
        val hotspots = ArrayList<SerializableFavorite>().apply {
            mPoiSuggestionsController.pois.forEach { poi -> add(mPoiSuggestionsController.toSerializableFavorite(poi)) }
        }
        return hotspots.sortedWith { one, other -> compareFavoritesByName(one, other) }
    }

    // A valid deeplink opens `ProcessingProposalDeeplinkState` unless the rider is already in an
    // accepted or boarded ride. Every other case picks an error message, may attach it as a
    // dialog, and returns to the previous state, or to the previous address state when the map was
    // still loading.
    private fun buildDeeplinkState(
        deeplinkWrapper: ProposalDeeplinkWrapper,
        previousState: State<*>,
        payload: Any?
    ): State<*> {
        val errorStringResId: Int
        if (deeplinkWrapper.isValid()) {
            // The rider states are checked in order. A ride waiting for pickup and a ride in
            // progress each get their own message, and any other state may process the proposal.
            when (previousState) {
                is AcceptedState -> {
                    errorStringResId = R.string.deeplinking_already_in_pickup_msg
                }
                is BoardedState -> {
                    errorStringResId = R.string.deeplinking_already_in_ride_msg
                }
                else -> {
                    // A payload passed in by `onMapReady` wins. Otherwise the previous state's
                    // payload is used through `payloadOf`, which throws if that payload is not an
                    // `IdleStatePayload`.
                    val statePayload = if (payload is IdleStatePayload) payload else payloadOf(previousState)
                    return buildState(
                        ProcessingProposalDeeplinkState::class.java,
                        statePayload.apply { proposalDeeplink = deeplinkWrapper }
                    )
                }
            }
        } else {
            // An invalid link always leads to the wrong-link message, whatever the previous state
            // was.
            errorStringResId = R.string.deeplinking_wrong_link_msg
        }
        // When no payload was passed, as in `onDeeplinkReceived`, the previous state's own payload
        // is used to rebuild it.
        val newPayload = payload ?: previousState.statePayload
        (payload as? IPayloadWithAlertDialog)?.let {
            val alertDialogPayload = AlertDialogPayload.Builder().apply {
                setMessage(errorStringResId)
            }.build()
            it.alertDialogPayload = alertDialogPayload
        }
        // A deeplink that fails while the map is loading cannot return to the loading state, so
        // `resetToPreviousAddressState` chooses the address state to show instead.
        return if (previousState is MapLoadingWithDeeplinkState) {
            resetToPreviousAddressState(previousState)
        } else {
            stateMachine.buildState(State.builder(previousState.javaClass).setPayload(newPayload))
        }
    }

    // The on-map variant of the polygon-request state is used when the previous state implements
    // `SetOnMapInterface`, so the rider stays in the pin-on-map flow.
    private fun getManualSelectionDestinationStateClass(): Class<out IdleState<*>> {
        return if (stateMachine.isPreviousStateInstanceOf(SetOnMapInterface::class.java)) {
            SetOnMapRequestingManualSelectionDestinationPolygonState::class.java
        } else {
            RequestingManualSelectionDestinationPolygonState::class.java
        }
    }

    // The origin counterpart of `getManualSelectionDestinationStateClass`, chosen by the same
    // `SetOnMapInterface` check on the previous state.
    private fun getManualSelectionOriginStateClass(): Class<out IdleState<*>> {
        return if (stateMachine.isPreviousStateInstanceOf(SetOnMapInterface::class.java)) {
            SetOnMapRequestingManualSelectionOriginPolygonState::class.java
        } else {
            RequestingManualSelectionOriginPolygonState::class.java
        }
    }

    // Tries the manual-selection key first and then the map-marker key. Popping removes the entry,
    // so if both were saved, only the manual-selection one is consumed and the marker one stays
    // for `onClickDismissPoiSelectionAnimationFinished`.
    private fun popSavedManualSelectionState(): State<*>? = stateMachine.popSavedPreviousStateByKey(
        "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY"
    ) ?: stateMachine.popSavedPreviousStateByKey(
        "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MAP_MARKER_SAVED_STATE_KEY"
    )

    // Copies a chosen whitelist location into the payload. The display name is the polygon label
    // plus the location label, for example "Terminal 1" and "Gate 4" give "Terminal 1, Gate 4".
    private fun applyManualSelectionOrigin(
        idleStatePayload: IdleStatePayload,
        manualOrigin: RideLocation?
    ): IdleStatePayload {
        // With a null location the origin coordinates and address stay as they were. Only the
        // manual-selection flag below changes.
        manualOrigin?.let {
            idleStatePayload.originLatLng = it.latlng
            val label: String = idleStatePayload.originManuallySelectedPolygon?.label.orEmpty()
            val displayName = "$label, ${it.label}"
            idleStatePayload.originAddress = AddressEntity(displayName, displayName, label)
        }

        // The flag is always rewritten, so a null location clears any earlier manual selection.
        idleStatePayload.isOriginManuallySelected = manualOrigin != null

        return  idleStatePayload
    }

    // Reads the place id that was stored in the geocoder `Address` extras. Missing extras or a
    // missing key give null, and `toAddressSuggestions` then drops that address.
    private fun getPlaceIdFromAddress(address: Address): String? = address.extras?.getString(
        "via.rider.activities.SuggestedAddressUtils.BUNDLE_PREDICTION_PLACE_ID",
        null
    )

    // Callers wrap this in `ObjectUtils.resolveOrElse(..., false)`, so a suggestion without a
    // favorite or coordinates counts as invalid and goes through a place-details request.
    private fun isSuggestionLatLngValid(suggestion: SerializableSuggestion): Boolean = suggestion.serializableFavorite.latLng.isValid()

    // Opens the origin edit screen. An `EditOriginAddressState` found in history is reused after
    // its map and zone fields are refreshed; otherwise a new edit payload is built with the
    // keyboard open and default origin suggestions.
    private fun buildEditOriginAddressState(previousState: State<*>): State<*> {
        // When the rider comes from the destination edit screen, its typed text is carried over so
        // it survives the switch to origin editing.
        val destinationInputText = if (previousState is EditDestinationAddressState) {
            val editIdleState = previousState.statePayload
            (editIdleState as EditIdleAddressStatePayload).destinationAddressInputText
        } else {
            null
        }
        val prevEditOriginState: EditOriginAddressState? = stateMachine.getStateInHistoryByClassType(EditOriginAddressState::class.java)
        val corePayload = payloadOf(previousState)
        return if (prevEditOriginState != null) {
            // Reusing the payload from history keeps the rider's earlier typing and list. The
            // fields copied next bring it in line with what the map and bottom sheet show now.
            val payload = prevEditOriginState.payload as EditIdleAddressStatePayload
            payload.apply {
                originAddress = corePayload.originAddress
                originLatLng = corePayload.originLatLng
                bottomSheetState = corePayload.bottomSheetState
                currentMapLocation = corePayload.currentMapLocation
                isInZone = corePayload.isInZone
            }
            // The reused list may hold stale favorites, so they are replaced with freshly built
            // ones that match the current input text.
            insertFavoritesIntoOriginSuggestions(payload)
            buildState(prevEditOriginState.javaClass, payload)
        } else {
            // The keyboard flag is set on the current payload before it is wrapped, so the new
            // edit payload starts with the keyboard open.
            corePayload.isKeyboardOpen = true
            val statePayload = EditIdleAddressStatePayload(corePayload).apply {
                originAddressesSuggestions = loadOriginSuggestions(false, getCorePayload(previousState))
                destinationAddressInputText = destinationInputText
            }
            // `setReuseLastState(true)` lets the state machine reuse the last instance of this
            // state where it can, with the new payload set here.
            stateMachine.buildState(State.builder(EditOriginAddressState::class.java).setPayload(statePayload).setReuseLastState(true))
        }
    }

    // Gives an empty string for a favorite without a name, so string comparisons on the result
    // need no null checks.
    private fun getFavoriteName(favorite: SerializableFavorite): String = favorite.name.orEmpty()

    /**
     * Builds the state that follows a chosen origin: manual polygon selection when the origin lies
     * in a manual selection polygon, otherwise destination selection
     */
    private fun buildOriginSelectionState(state: State<*>, idleStatePayload: IdleStatePayload, latLng: LatLng): State<*> {
        // The analytics model is read from the shared analytics context, changed here, and pushed
        // back so later events see the polygon of the chosen origin.
        val pickupDropoffModel = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        val manualSelectionPolygonMarker = repositoriesContainer.getPolygonsRepository().getManualSelectionPolygonByLocation(latLng)

        val nextState: State<*>
        if (manualSelectionPolygonMarker != null) {
            // Map-moving states are not saved as return targets. Only settled states go under the
            // manual-selection key that the close and inactive-dialog handlers pop.
            if (state !is MapMovingStateInterface) {
                stateMachine.savePreviousState("via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY", state)
            }

            pickupDropoffModel.originPolygon = manualSelectionPolygonMarker
            pickupDropoffModel.pushToAnalyticsContext()

            idleStatePayload.originManuallySelectedPolygon = manualSelectionPolygonMarker
            // The camera is centered on the origin while the polygon's whitelist is requested, so
            // the list dialog opens over the right place.
            idleStatePayload.currentMapLocation = idleStatePayload.originLatLng
            nextState = stateMachine.buildState(State.builder(RequestingManualSelectionOriginPolygonState::class.java).setPayload(idleStatePayload))
        } else {
            // Outside any manual-selection polygon the general polygon at the origin is still
            // recorded for analytics. `resolveOrNull` turns a failed lookup into null.
            pickupDropoffModel.originPolygon = ObjectUtils.resolveOrNull { findOriginPolygon(this, latLng) }
            pickupDropoffModel.pushToAnalyticsContext()
            nextState = buildDestinationSelectionState(idleStatePayload, latLng)
        }

        return nextState
    }

    // A destination that is already set and inside the permitted area completes the pair, so the
    // flow goes straight to `SetOriginState` ready for a proposal. Otherwise the destination edit
    // screen opens with the origin marker shown.
    private fun buildDestinationSelectionState(idleStatePayload: IdleStatePayload, latLng: LatLng?): State<*> {
        val destinationLatLng = idleStatePayload.destinationLatLng
        return if (destinationLatLng != null && isLocationInZone(destinationLatLng.lat, destinationLatLng.lng)) {
            // The keyboard is closed because no more typing is needed once both ends are set.
            idleStatePayload.corePayload.keyboardOpen = false
            idleStatePayload.isReadyForProposal = true
            stateMachine.buildState(State.builder(SetOriginState::class.java).setPayload(idleStatePayload))
        } else {
            val editDestinationAddressStatePayload = EditIdleAddressStatePayload(idleStatePayload)
            editDestinationAddressStatePayload.corePayload.keyboardOpen = true
            editDestinationAddressStatePayload.destinationAddressesSuggestions = loadOriginSuggestions(true, idleStatePayload.corePayload)
            // On this path `latLng` must be non-null, since the origin marker is placed at it.
            editDestinationAddressStatePayload.setMarker(MarkerType.ORIGIN_MARKER, latLng!!)

            // Text the rider typed earlier in a destination edit state is restored from history,
            // so going back and forth does not lose the query.
            val editIdleAddressState = stateMachine.getStateInHistoryByClassType(EditDestinationAddressState::class.java) as EditIdleAddressStateInterface?
            if (editIdleAddressState != null) {
                editDestinationAddressStatePayload.destinationAddressInputText = (editIdleAddressState.statePayload as EditIdleAddressStatePayload).destinationAddressInputText
            }
            stateMachine.buildState(State.builder(EditDestinationAddressState::class.java).setPayload(editDestinationAddressStatePayload))
        }
    }

    // Tests a coordinate against the permitted areas from the polygons repository. Zone checks all
    // through this handler go through here.
    private fun isLocationInZone(lat: Double, lng: Double, useDestination: Boolean = false): Boolean {
        return if (useDestination) LatLngConverter.containsPoint(repositoriesContainer.polygonsRepository.permittedAreas, LatLng(lat, lng)) else LatLngConverter.containsPoint(repositoriesContainer.polygonsRepository.permittedAreas, LatLng(lat, lng))
    }

    // Resets the idle screen for editing. The target is `stateToResetTo` if given, otherwise
    // `SetOriginState` or `SetDestinationState` depending on `isOrigin`.
    private fun buildIdleStateForTransition(idleStatePayload: IdleStatePayload, isOrigin: Boolean, stateToResetTo: Class<out IdleState<*>>?, forceNotifyStateListeners: Boolean): State<*> {
        val nextStateType = stateToResetTo
                ?: if (isOrigin) SetOriginState::class.java else SetDestinationState::class.java

        //remove both markers
        idleStatePayload.setMarker(MarkerType.ORIGIN_MARKER, null)
        // Both markers are cleared so the map starts clean, whichever end is being edited.
        idleStatePayload.setMarker(MarkerType.DESTINATION_MARKER, null)

        if (!isOrigin) {
            //reset the suggestions to the origin
            var originAddressSuggestions: List<SerializableSuggestion?> = loadOriginSuggestions(true, idleStatePayload.corePayload)
            val resetDestinationSuggestions: MutableList<SerializableSuggestion> = ArrayList()

            if (!ListUtils.isEmpty(originAddressSuggestions)) {
                for (suggestion in originAddressSuggestions) {
                    // Header rows are skipped. For example, [favorites header, Home, Work, history
                    // header, A, B] becomes [Home, Work, A].
                    if (!listOf(
                                    SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE,
                                    SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY,
                                    SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION
                            )
                                    .contains(suggestion!!.suggestionType)
                    ) {
                        resetDestinationSuggestions.add(suggestion)
                    }
                    // The size is checked after each add, so the loop ends as soon as the third
                    // entry is collected.
                    if (resetDestinationSuggestions.size >= 3) {
                        break
                    }
                }
                // The list is replaced only when the loaded list was non-empty. An empty list
                // stays empty.
                originAddressSuggestions = resetDestinationSuggestions
            }

            idleStatePayload.destinationAddressesSuggestions = originAddressSuggestions.filterNotNull()
        } else {
            //reset everything for origin address edit
            idleStatePayload.destinationAddress = null
            idleStatePayload.destinationLatLng = null
            idleStatePayload.destinationFavorite = null
            idleStatePayload.destinationPoiEntity = null
            idleStatePayload.isReadyForProposal = false
            idleStatePayload.destinationManuallySelectedPolygon = null
        }
        // `forceNotifyStateListeners` is passed through unchanged.
        // `onPickupDropoffBottomStateInit` passes true and the bottom-sheet handler passes false.
        return stateMachine.buildState(
            State.builder(nextStateType).setPayload(idleStatePayload)
                .setForceNotifyListeners(forceNotifyStateListeners)
        )
    }

    /**
     * Combines favorite and predefined suggestions, the given addresses and history suggestions into one list
     */
    private fun mergeSuggestionSources(addresses: List<Address>, filteredFrontendFavorite: List<SerializableFavorite>, filteredHistory: List<SerializableAddress>, predefinedList: List<SerializableSuggestion>, userLocation: via.rider.frontend.entity.location.LatLng?, maxRadius: Int?): List<SerializableSuggestion> {
        // Favorites come first, followed by the predefined suggestions under one favorites header.
        // Only this group and history are distance-filtered, because geocoder results are passed
        // through as they are.
        val filteredFrontendFavoriteAndPredefined = combineFavoritesAndSuggestions(filteredFrontendFavorite, predefinedList)
        // `maxRadius` is the smallest allowed distance from `userLocation`. With `userLocation`
        // null the distance filter returns the list unchanged.
        val favoriteAndPredefinedSuggestions = filterSuggestionsByDistance(filteredFrontendFavoriteAndPredefined, userLocation, maxRadius)
        val historySuggestions = buildHistorySuggestions(filteredHistory)
        val historySuggestionsByDistance = filterSuggestionsByDistance(historySuggestions, userLocation, maxRadius)
        val addressSuggestionsList = toAddressSuggestions(addresses)

        // The result order is fixed: favorites and predefined entries, then geocoder addresses
        // with their own header, then history. `orEmpty` covers the nullable filter results.
        return object : ArrayList<SerializableSuggestion>() {
            init {
                addAll(favoriteAndPredefinedSuggestions.orEmpty())
                addAll(addressSuggestionsList)
                addAll(historySuggestionsByDistance.orEmpty())
            }
        }
    }

    /**
     * Builds suggestions from favorite addresses, search history, the given addresses and predefined suggestions
     */
    private fun getAddressSuggestions(state: State<*>, searchQuery: String?, addressSuggestions: List<Address>, userLocation: via.rider.frontend.entity.location.LatLng?, maxRadius: Int?): List<SerializableSuggestion> {
        // `searchQuery` must not be null. The internal callers pass "" and the response handlers
        // pass the search term from the event.
        val frontendFavorite = buildFavoriteAddressList(repositoriesContainer.getFavoritesAddressRepository(), searchQuery!!)
        // History is filtered by the same query as favorites, on the description or, for
        // favorites, the name.
        val addressSuggestions2 = repositoriesContainer.getAddressHistoryRepository().getHistory()
        val filteredHistory = filterAddressesForSearch(addressSuggestions2, searchQuery)
        // Airport suggestions are always fetched for the destination side here, whichever end is
        // being edited, and are then filtered by the query.
        val predefinedSuggestions = getSuggestionsInPermittedArea(true, getCorePayload(state))
        val copiedPredefinedSuggestions = copySuggestions(predefinedSuggestions.orEmpty(), searchQuery)
        return mergeSuggestionSources(addressSuggestions, frontendFavorite, filteredHistory, copiedPredefinedSuggestions, userLocation, maxRadius)
    }

    // Fills missing fields from one another: the name falls back to the description, and both the
    // short address and the description fall back to the name. A favorite with only a description
    // of "12 Main St" gives "12 Main St" in all three fields.
    private fun favoriteToAddressEntity(serializableFavorite: SerializableFavorite): AddressEntity {
        val name = ObjectUtils.resolveOrElse({ serializableFavorite.name }, serializableFavorite.desc)
        val shortAddress = ObjectUtils.resolveOrElse({ serializableFavorite.shortAddress }, name)
        val desc = ObjectUtils.resolveOrElse({ serializableFavorite.desc }, name)
        return AddressEntity(name, shortAddress, desc)
    }

    // Builds the default suggestion list: an empty query, no geocoder results, and a 300 m minimum
    // distance. The origin is the reference point only while the current state is
    // `SetDestinationState` or one of the two permitted-area update states.
    private fun loadOriginSuggestions(shouldRefreshCurrentLocation: Boolean, corePayload: CorePayload?): List<SerializableSuggestion> {
        val latLng: via.rider.frontend.entity.location.LatLng?
        if (stateMachine.isStateInstanceOf(SetDestinationState::class.java) || stateMachine.isStateInstanceOf(UpdatePermittedAreasAfterSelectingOriginAddressSuggestionState::class.java) || stateMachine.isStateInstanceOf(UpdatePermittedAreasInEditOriginAddressState::class.java)) {
            // The cast assumes the current state's payload is an `IdleStatePayload` whenever one
            // of those three state types is active.
            latLng = (stateMachine.state.payload as IdleStatePayload).originLatLng
        } else {
            latLng = null
        }
        // With an origin set, favorites and history closer than 300 m to it are dropped. A
        // favorite 120 m away is removed and one 450 m away is kept.
        return getAddressSuggestions(stateMachine.state, "", ArrayList(), latLng, 300)
    }

    // Gives the shared core payload when the state's payload implements `PayloadWithCore`, and
    // null otherwise.
    private fun getCorePayload(state: State<*>): CorePayload? {
        val payload = state.payload
        if (payload is PayloadWithCore) {
            return payload.corePayload
        }
        return null
    }

    // `SphericalUtil.computeDistanceBetween` gives the great-circle distance in meters, the unit
    // the 300 m thresholds use.
    private fun distanceBetween(one: via.rider.frontend.entity.location.LatLng, two: via.rider.frontend.entity.location.LatLng): Double {
        return SphericalUtil.computeDistanceBetween(one.googleStyleLatLng, two.googleStyleLatLng)
    }

    // Prepends a suggestions header to the geocoder results and drops any address without a place
    // id. If every address is dropped, the list holds only the header; an error in the stream
    // gives an empty list.
    private fun toAddressSuggestions(addresses: List<Address>?): List<SerializableSuggestion> {
        if (!ListUtils.isEmpty(addresses)) {
            return Observable.concat(
                Observable.just(SerializableSuggestion(SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION)),
                Observable.fromIterable(addresses)
                    .map { address -> SerializableSuggestion(address, getPlaceIdFromAddress(address)) }
                    .filter { suggestion -> !TextUtils.isEmpty(suggestion.placeId) }
            ).toList().onErrorReturnItem(emptyList()).blockingGet()
        }
        return emptyList()
    }

    // Returns the state's own edit payload when the state is an edit state and already holds one.
    // Changes to the returned object then change the current state's payload. Otherwise the idle
    // payload is wrapped, and `payloadOf` throws if there is none.
    private fun getEditAddressPayload(state: State<*>): EditIdleAddressStatePayload {
        if (EditIdleAddressStateInterface::class.java.isAssignableFrom(state.javaClass) && state.payload != null && (state.payload is EditIdleAddressStatePayload)) {
            return state.payload as EditIdleAddressStatePayload
        }
        return EditIdleAddressStatePayload(payloadOf(state))
    }

    // An address matches when its description matches the input, or, for favorites, when its name
    // does. A non-favorite gives a null name to `matchesQuery`.
    private fun filterAddressesByInput(addresses: List<SerializableAddress>, addressInput: String): Observable<out SerializableAddress> {
        return Observable.fromIterable(addresses).filter { address ->
            PhoneMaskUtils.matchesQuery(address.desc, addressInput) || PhoneMaskUtils.matchesQuery((address as? SerializableFavorite)?.name, addressInput)
        }
    }

    // Favorites inside the service area are kept, as are unnamed favorites of type 1 or 2.
    private fun combineFavoritesAndSuggestions(favoriteAddresses: List<SerializableFavorite>?, suggestions: List<SerializableSuggestion>?): List<SerializableSuggestion> {
        val arrayList = ArrayList<SerializableSuggestion>()
        if (favoriteAddresses != null && !favoriteAddresses.isEmpty()) {
            for (favoriteAddress in favoriteAddresses) {
                val parsed: LatLng? = LatLngConverter.toGoogleLatLng(favoriteAddress.latLng)
                // `&&` binds tighter than `||`, so the area check applies only to the first
                // clause. The unnamed type 1 and 2 entries are kept wherever they are.
                if (parsed != null && LatLngConverter.containsPoint(repositoriesContainer.polygonsRepository.permittedAreas, parsed) || (2 == favoriteAddress.type && TextUtils.isEmpty(favoriteAddress.name)) || (1 == favoriteAddress.type && TextUtils.isEmpty(favoriteAddress.name))) {
                    arrayList.add(SerializableSuggestion(favoriteAddress))
                }
            }
        }
        if (suggestions != null && !suggestions.isEmpty()) {
            // Predefined suggestions are appended without an area check here, since
            // `getSuggestionsInPermittedArea` already filtered them.
            arrayList.addAll(suggestions)
        }
        if (arrayList.size > 0) {
            // The favorites header is inserted at index 0 only when at least one row exists, so an
            // empty section shows no header.
            arrayList.add(0, SerializableSuggestion(SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE))
        }
        return arrayList
    }

    private fun filterAddressesForSearch(addresses: List<SerializableAddress>, addressInput: String): List<SerializableAddress> {
        return ArrayList<SerializableAddress>(filterAddressesByInput(addresses, addressInput).toList().blockingGet())
    }

    // Keeps only the history entries inside the permitted areas and puts the history header in
    // front when any remain. Null or empty input gives an empty list.
    private fun buildHistorySuggestions(historyAddresses: List<SerializableAddress>?): List<SerializableSuggestion> {
        val arrayList = ArrayList<SerializableSuggestion>()
        if (historyAddresses != null && !historyAddresses.isEmpty()) {
            for (serializableAddress in historyAddresses) {
                if (isLocationInZone(serializableAddress.latitude, serializableAddress.longitude)) {
                    arrayList.add(SerializableSuggestion(serializableAddress))
                }
            }
            if (arrayList.size > 0) {
                arrayList.add(0, SerializableSuggestion(SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY))
            }
        }
        return arrayList
    }

    // Drops favorites that lie closer than the given distance (in meters) to latLngPoint2.
    private fun filterSuggestionsByDistance(result: List<SerializableSuggestion>?, latLngPoint2: via.rider.frontend.entity.location.LatLng?, minDistanceBetweenFavoritesPickupDropoff: Int?): List<SerializableSuggestion>? {
        // The input comes back unchanged when it, the reference point or the radius is missing, or
        // when the radius is zero or less. Suggestions without a favorite location are always
        // kept, and with a 300 m radius a favorite 299.9 m away is dropped.
        return if (result == null || latLngPoint2 == null || minDistanceBetweenFavoritesPickupDropoff == null || minDistanceBetweenFavoritesPickupDropoff <= 0) result else Observable.fromIterable(result).filter { suggestion ->
            if (suggestion.serializableFavorite == null || suggestion.serializableFavorite.latLng == null) {
                true
            } else {
                distanceBetween(latLngPoint2, suggestion.serializableFavorite.latLng) >= minDistanceBetweenFavoritesPickupDropoff
            }
        }.toList().blockingGet()
    }

    // Flags the first suggestion whose favorite description equals `userFavoriteId` and stops
    // there, so later duplicates stay unflagged. An empty list or an empty id does nothing.
    private fun markSuggestionAddedToFavorite(userFavoriteId: String?, suggestions: List<SerializableSuggestion?>) {
        if (ListUtils.isEmpty(suggestions) || TextUtils.isEmpty(userFavoriteId)) {
            return
        }
        for (serializableSuggestion in suggestions) {
            // `resolveOrNull` lets header rows, which have no favorite, give null instead of
            // failing the comparison.
            if (userFavoriteId == ObjectUtils.resolveOrNull { getSuggestionDesc(serializableSuggestion) }) {
                serializableSuggestion!!.setAddedToFavorite(true)
                return
            }
        }
    }

  // Callers wrap this in `ObjectUtils.resolveOrNull`, so the `!!` and a missing favorite show up
  // to them as a null description.
  private fun getSuggestionDesc(
    suggestion: SerializableSuggestion?
  ): String? = suggestion!!.serializableFavorite.desc

  // Keeps favorite-element suggestions whose favorite type is 0, 1 or 2
  private fun filterFavoriteSuggestions(
    list: List<SerializableSuggestion>
  ): List<SerializableSuggestion> {
    // Used by `insertFavoritesIntoOriginSuggestions` to find the old and new favorite rows.
    // Headers and non-favorite rows are left out.
    val resultList = mutableListOf<SerializableSuggestion>()
    list.forEach {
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

  // The bubble-selector event is logged only when plus-one types are off. With them on, passenger
  // changes go through `IdleChangePlusOneTypesState` and are not counted here.
  private fun logPassengerCountUpdate(toCount: Int, fromCount: Int) {
    val plusOneTypesEnabled = repositoriesContainer.featureToggleRepository.isPlusOneTypesEnabled
    if (!plusOneTypesEnabled) {
      val eventInfo = HashMap<String, String?>()
      eventInfo["method"] = "bubble_selector"
      eventInfo["from_passenger_count"] = fromCount.toString()
      eventInfo["to_passenger_count"] = toCount.toString()
      // The counts are sent as strings. For example, going from 2 to 3 logs `from_passenger_count`
      // "2" and `to_passenger_count` "3".
      AnalyticsLogger.logCustomProperty(
        "passenger_update_method",
        MParticle.EventType.Transaction,
        eventInfo
      )
    }
  }

  // Merges the favorite suggestions from `AddressUtils` with the sorted POI favorites, filters
  // them by the input, and casts each to `SerializableFavorite`. With an empty input, home and
  // work entries that have an empty name are added at the top.
  private fun buildFavoriteAddressList(
    favoritesAddressRepository: FavoritesAddressRepository,
    userAddress: String
  ): List<SerializableFavorite> {
    val suggestions: MutableList<SerializableAddress> =
      ArrayList(AddressUtils.getFavoriteSuggestions(
        repositoriesContainer,
        Int.MIN_VALUE
      ))
    val list = suggestions
    val sortedFavorites = getSortedFavorites()
    // POI favorites go after the address favorites, so they appear below them once filtered.
    list.addAll(sortedFavorites)

    // Each match is cast through `toSerializableFavorite`, which throws a `ClassCastException` for
    // an address that is not a favorite.
    val favorites: MutableList<SerializableFavorite> =
      filterAddressesByInput(list, userAddress)
        .map { address -> toSerializableFavorite(address) }
        .toList()
        .blockingGet()

    // The home and work slots are added only when nothing is typed, so a search never shows them
    // unless they match through the filter above.
    if (TextUtils.isEmpty(userAddress)) {
      val homeAddress =
        favoritesAddressRepository.getHomeFavorite(
          AddressUtils.getHomeAddressLabel(repositoriesContainer)
        )
      if (TextUtils.isEmpty(homeAddress.name)) {
        val index = 0
        val `object` = homeAddress as SerializableFavorite
        // An unnamed home entry goes first. For example, [A, B] becomes [Home, A, B].
        favorites.add(index, `object`)
      }

      val workAddress =
        favoritesAddressRepository.getWorkFavorite(
          AddressUtils.getWorkAddressLabel(repositoriesContainer)
        )
      if (TextUtils.isEmpty(workAddress.name)) {
        // insert after the first entry, if any
        val index = if (favorites.size > 0) 1 else 0

        val `object` = workAddress as SerializableFavorite
        // The work entry goes after the first row. For example, [Home, A, B] becomes [Home, Work,
        // A, B], and an empty list becomes [Work].
        favorites.add(index, `object`)
      }
    }

    val favoritesList = favorites
    return favoritesList
  }

  // Records that a favorite was picked from the map, counted as a pickup when it was tapped in
  // `SetOriginState` or while moving to an origin favorite from the destination screen, and as a
  // dropoff otherwise.
  private fun trackFavoriteSelectedFromMap(
    favorite: SerializableFavorite,
    state: State<*>
  ) {
    val fromAnalyticsContext = RequestedPickupDropoffEvent.getFromAnalyticsContext()
    val locationState =
      if (state is SetOriginState || state is SetDestinationMovingToOriginFavoriteMarkerState) {
        LocationSelectionState.PICKUP
      } else {
        LocationSelectionState.DROPOFF
      }

    fromAnalyticsContext.selectFavoriteFromMap(favorite.getType(), locationState)
    fromAnalyticsContext.pushToAnalyticsContext()
  }

  // A plain cast that throws for any address that is not a favorite.
  private fun toSerializableFavorite(address: SerializableAddress): SerializableFavorite {
    return address as SerializableFavorite
  }

  // Commits a destination coordinate and records the manual-selection polygon under it. The
  // polygon field is overwritten with null outside any polygon.
  private fun applyDestinationLatLng(latLng: via.rider.frontend.entity.location.LatLng, payload: IdleStatePayload) {
    payload.destinationLatLng = latLng
    val destinationPolygon =
      repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(
        latLng.googleStyleLatLng
      )
    payload.corePayload.destinationManuallySelectedPolygon = destinationPolygon

    // Only inside a polygon is the address replaced by the polygon label. Elsewhere the existing
    // address is kept for a later geocode response.
    destinationPolygon?.let { polygon ->
      payload.destinationAddress = AddressEntity(polygon.label, polygon.label, polygon.label)
    }
  }

  private fun filterSuggestionsByInput(
    suggestions: List<SerializableSuggestion>,
    input: String
  ): Observable<out SerializableSuggestion> {
    return Observable.fromIterable(suggestions).filter { suggestion ->
      matchesSuggestionInput(input, suggestion)
    }
  }

  // The origin counterpart of `applyDestinationLatLng`: it commits the coordinate, stores the
  // polygon or null, and uses the polygon label as the address only inside a polygon.
  private fun applyOriginLatLng(latLng: via.rider.frontend.entity.location.LatLng, payload: IdleStatePayload) {
    payload.originLatLng = latLng
    val originSelectedPolygon =
      repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(
        latLng.googleStyleLatLng
      )
    payload.originManuallySelectedPolygon = originSelectedPolygon
    originSelectedPolygon?.let { polygon ->
      payload.originAddress = AddressEntity(polygon.label, polygon.label, polygon.label)
    }
  }

  // A suggestion matches when its favorite description or its name matches the input.
  // `resolveOrNull` passes null for rows without a favorite.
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

  // Swaps the favorite rows in a reused origin list for freshly built ones, at the position of the
  // first old favorite. [header, Home, Work, history header, X] with new [Home, Work, Gym] becomes
  // [header, Home, Work, Gym, history header, X].
  private fun insertFavoritesIntoOriginSuggestions(
    payload: EditIdleAddressStatePayload
  ) {
    val originAddressesSuggestions: List<SerializableSuggestion>? =
      payload.originAddressesSuggestions

    originAddressesSuggestions?.let { originAddressesSuggestions ->
      val existingFavoritesList = filterFavoriteSuggestions(originAddressesSuggestions)
      val favoriteAddressList =
        mergeSuggestionSources(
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
            val existingIndex =
              originAddressesSuggestions.indexOfFirst {
                // Rows are matched by their `toString` output, ignoring case, to find where the
                // old favorites begin.
                it.toString().equals(existingFavoritesList.first().toString(), ignoreCase = true)
              }
            existingIndex
          } else Int.MIN_VALUE
        // An index of -1, when no row matches, leaves the list as it was.
        if (index >= 0) {
          payload.originAddressesSuggestions = originAddressesSuggestions.toMutableList().apply {
            removeAll(existingFavoritesList)
            addAll(index, filteredNewFavorites)
          }
        }
      }
    }
  }

  private fun getFavoriteDesc(serializableSuggestion: SerializableSuggestion): String? {
    return serializableSuggestion.serializableFavorite.desc
  }

  private fun getFavoriteName(serializableSuggestion: SerializableSuggestion): String? {
    return serializableSuggestion.serializableFavorite.name
  }

    // Closing the destination whitelist dialog returns to the state saved before the detour, if
    // there is one. Otherwise the event's location label becomes the destination address and the
    // flow goes to `SetDestinationState`.
    override fun onClickManualSelectionDestinationListDialogCloseButton(state: State<*>, event: ClickManualSelectionDestinationListDialogCloseButtonEvent): State<*> {
        val savedState = popSavedManualSelectionState()
        var nextState:State<*>?=null
        if (savedState!=null){
             nextState = buildState(State.builder(savedState.javaClass).setReuseLastState(true))
        }
        else {
            val payload: IdleStatePayload = payloadOf(state)
            if (event.getPayload() != null) {
                // The same label fills all three address fields, so the name, short address and
                // description read alike.
                payload.destinationAddress = AddressEntity(
                    event.payload!!.label,
                    event.payload!!.label,
                    event.payload!!.label
                )
            }
            nextState = buildState(State.builder(SetDestinationState::class.java).setPayload(payload))

        }
        return nextState!!
    }

    // The destination bubble behaves exactly like the destination address view, through a new
    // event instance.
    override fun onClickDestinationAddressBubbleView(state: State<*>, event: ClickDestinationAddressBubbleViewEvent): State<*> {
        return onClickDestinationAddressView(state, ClickDestinationAddressViewEvent())
    }

    // Handles the origin whitelist response. An inactive service shows a dialog with the server's
    // header and body, a list of zero or one location is applied directly, and a longer list opens
    // the selection dialog.
    override fun onManualSelectionOriginResponse(state: State<*>, event: ManualSelectionOriginResponseEvent): State<*> {
        val payload: IdleStatePayload = payloadOf(state)
        val data: ManualSelectionWhitelistsResponse = event.getPayload()
        var nextState: State<*>? = null
        if (!data.isServiceActive()) {
            payload.manualSelectionInactiveDialogDetails = ManualSelectionDialogDetails(
                data.getServiceInactiveErrorHeader(),
                data.getServiceInactiveErrorBody()
            )
            nextState =
                stateMachine.buildState(State.builder(ManualSelectionInactiveOriginState::class.java).setPayload(payload))
        } else {
            val locations = data.getLocations()
            // With no whitelist or a single entry there is nothing to choose from, so the origin is applied directly
            if (ListUtils.isEmpty(locations) || locations.size == 1) {
                // An empty whitelist gives a null location, so the origin keeps the coordinates
                // set earlier and only the manual-selection flag is cleared.
                val location: RideLocation? = if (ListUtils.isEmpty(locations)) null else locations[0]
                applyManualSelectionOrigin(payload, location)
                // `buildDestinationSelectionState` puts the origin marker at this converted
                // coordinate when it moves on to destination editing.
                nextState =
                    buildDestinationSelectionState(payload, LatLngConverter.toMapLatLng(payload.originLatLng))
            } else {
                // The whole response is stored so the selection dialog can list the locations,
                // with the camera on the origin.
                payload.whitelistResponse = event.getPayload()
                payload.currentMapLocation = payload.originLatLng
                nextState =
                    stateMachine.buildState(State.builder(ShowManualSelectionOriginState::class.java).setPayload(payload))
            }
        }
        return nextState!!
    }

    override fun onIdlePlusOneTypesError(state: State<*>, event: IdlePlusOneTypesErrorEvent): State<*> {

        // The payload gets an alert dialog whose message is taken from the event's exception.
        val nextState = withErrorDialog(state,event)
        return stateMachine.buildState(
            State.builder(IdleChangePlusOneTypesErrorDialogState::class.java).setPayload(nextState)
        )

    }

    // The keyboard flag lives on the core payload, which only idle and proposal payloads expose
    // here. Any other payload is rebuilt without changes.
    override fun onKeyboardVisibilityChange(state: State<*>, event: KeyboardVisibilityChangeEvent): State<*> {
        val open = event.getPayload()
        val currentPayload = state.getPayload()
        var payload: CorePayload? = null
        if (currentPayload is IdleStatePayload) {
            payload = (state.getPayload() as IdleStatePayload).corePayload
        } else if (currentPayload is ProposalStatePayload) {
            payload = (state.getPayload() as ProposalStatePayload).corePayload
        }

        if (payload != null) {
            payload.keyboardOpen = open
        }
        // The same state class is rebuilt with its own payload so listeners see the new keyboard
        // flag.
        return buildState(state.javaClass, currentPayload)
    }

    override fun onClickOriginAddressView(state: State<*>, event: ClickOriginAddressViewEvent): State<*> {
        val payload: EditIdleAddressStatePayload = getEditAddressPayload(state)
        // Clicking the origin field first refreshes the permitted areas.
        // `onUpdatedPermittedAreasAfterClickToEditOriginAddress` then opens the edit screen.
        return stateMachine.buildState(State.builder(UpdatePermittedAreasInClickToEditOriginAddressState::class.java).setPayload(payload))
    }

    override fun onClickDismissPoiSelectionAnimationCanceled(state: State<*>, event: ClickDismissPoiSelectionAnimationCanceledEvent): State<*> {
        // The animation was interrupted, so the same state is rebuilt with reuse-last-state and
        // nothing changes.
        return stateMachine.buildState(State.builder(state.javaClass).setReuseLastState(true))
    }

    override fun onClickAddOriginSuggestionToFavorite(state: State<*>, event: ClickAddOriginSuggestionToFavoriteEvent): State<*> {
        val payload: EditIdleAddressStatePayload = getEditAddressPayload(state)
        val addedSuggestion: SerializableSuggestion? = event.getPayload()
        return stateMachine.buildState(
            State.builder(RequestingAddOriginSuggestionToFavoriteAddressPlaceDetailsState::class.java).setPayload(
                payload.apply { addToFavoriteSuggestion = addedSuggestion }
            ).setReuseLastState(false)
        )
    }

    override fun onWavToggleUpdateError(state: State<*>, event: WavToggleUpdateErrorEvent): State<*> {
        // Go back to the state saved before the WAV toggle request, if there is one
        val savedWavState: TypeAndPayload? = stateMachine.popSavedPreviousStateByKey(
            "via.rider.statemachine.eventhandlers.IdleEventHandler.WAV_TOGGLE_SAVED_STATE_KEY"
        )
        var restoredState: State<*>? = null
        if (savedWavState != null) {
            restoredState = buildState(savedWavState.javaClass, savedWavState.getPayload())
        } else {
            val payload: IdleStatePayload = payloadOf(state)
            // With no saved state the rider stays in the confirmation dialog state.
            restoredState = buildState(WavToggleConfirmationDialogState::class.java, payload)
        }
        return restoredState!!
    }

    override fun onClickClearDestinationAddressInput(state: State<*>, event: ClickClearDestinationAddressInputEvent): State<*> {
        val payload: EditIdleAddressStatePayload = getEditAddressPayload(state)
        // Clearing the input brings back the default destination list, and the edit state is
        // rebuilt without reusing its last instance.
        payload.destinationAddressInputText = ""
        payload.destinationAddressesSuggestions = loadOriginSuggestions(true, getCorePayload(state))
        return stateMachine.buildState(
            State.builder(EditDestinationAddressState::class.java).setPayload(payload)
                .setReuseLastState(false)
        )
    }

    override fun onPlusOneTypesStoppedLoadingInTheBackground(
        state: State<*>,
        event: PlusOneTypesStoppedLoadingInTheBackgroundEvent
    ): State<*> {
        // Only idle states track background plus-one loading. Other states are returned as they
        // are.
        if (state is IdleState) {
            val payload: IdleStatePayload = payloadOf(state)
            payload.isPlusOneTypesLoadingInTheBackground = false
            val eventPayload: PlusOneTypesEventPayload? = event.getPayload()
            if (eventPayload != null) {
                payload.passengersCount = eventPayload.passengersCount
                val itemsCount: Int? = eventPayload.itemsCount
                // A missing item count becomes 0, while the passenger count is copied as sent.
                payload.plusOneTypesItemsCount = if (itemsCount != null) itemsCount.toInt() else 0
            }
            return buildState(state.javaClass, payload)
        }
        return state
    }

    // Handles place details for a chosen suggestion. Inside the permitted areas it either moves
    // the map to a manual-selection polygon, or commits the location and, when the other end is in
    // the zone, finishes the pair, else opens the other end's edit screen. Outside the permitted
    // areas it only moves the camera.
    override fun onAddressPlaceDetailsResponse(state: State<*>, event: AddressPlaceDetailsResponseEvent): State<*> {
        var nextState: State<*>
        val payload: IdleStatePayload = payloadOf(state)
        // Only the origin set and edit states count as origin selection. Every other state,
        // including destination editing, is treated as destination selection.
        val originSetup = state is SetOriginState || state is EditOriginAddressState
        if (event.payload != null) {
            val selectedLocation: SerializableFavorite = event.payload!!.serializableFavorite
            val selectedLatLng = LatLng(selectedLocation.getLatitude(), selectedLocation.getLongitude())
            val isLocationInPermittedAreas = LatLngConverter.containsPoint(repositoriesContainer.polygonsRepository.permittedAreas, selectedLatLng)
            if (isLocationInPermittedAreas) {
                val favoriteLatLng = selectedLocation.latLng
                val manualSelectionPolygonByLocation =
                    repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(
                        LatLngConverter.toGoogleLatLng(favoriteLatLng)
                    )
                if (manualSelectionPolygonByLocation != null) {
                    payload.corePayload.keyboardOpen = false
                    payload.currentMapLocation = favoriteLatLng
                    // A zoom of 17 is used throughout this handler whenever the camera moves to a
                    // chosen place.
                    payload.cameraZoomLevel = 17.0f
                    val stateClass: Class<out State<*>>
                    if (originSetup) {
                        payload.originManuallySelectedPolygon = manualSelectionPolygonByLocation
                        payload.setMarker(MarkerType.ORIGIN_MARKER, null)
                        stateClass = SetOnMapOriginMovingToManualSelectionState::class.java
                    } else {
                        payload.destinationManuallySelectedPolygon = manualSelectionPolygonByLocation
                        payload.setMarker(MarkerType.DESTINATION_MARKER, null)
                        // For a destination polygon, the origin marker is put back so the map
                        // shows the pickup while the dropoff polygon is chosen.
                        if (payload.originLatLng != null) {
                            val latLng: LatLng? = LatLngConverter.toGoogleLatLng(payload.originLatLng)
                            if (latLng != null) {
                                payload.setMarker(MarkerType.ORIGIN_MARKER, latLng)
                            }
                        }
                        stateClass = SetOnMapDestinationMovingToManualSelectionState::class.java
                    }
                    return this.stateMachine.buildState(
                        State.builder(stateClass).setPayload(payload).setReuseLastState(false)
                    )
                }
                // The suggestion click saved a return state under this key before requesting
                // details. No polygon detour follows now, so the entry is removed to keep a later
                // close or inactive-dialog handler from returning to it.
                this.stateMachine.removeSavedPreviousStateByKey(
                    "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY"
                )
                // The other end of the ride decides whether the selection can be set right away
                val otherRidePlace: via.rider.frontend.entity.location.LatLng? =
                    if (originSetup) payload.destinationLatLng else payload.originLatLng
                // The other end must be set and inside the permitted area for the selection to
                // finish at once.
                val isInZone = otherRidePlace != null &&
                    isLocationInZone(otherRidePlace.lat, otherRidePlace.lng, !originSetup)
                if (isInZone) {
                    payload.corePayload.keyboardOpen = false
                    // With both ends valid the keyboard closes and the payload becomes ready for a
                    // proposal.
                    payload.isReadyForProposal = true
                    if (originSetup) {
                        nextState = this.stateMachine.buildState(
                            State.builder(SetOriginState::class.java)
                                .setPayload(withOrigin(state, null, favoriteLatLng))
                        )
                    } else {
                        nextState = this.stateMachine.buildState(
                            State.builder(SetDestinationState::class.java)
                                .setPayload(withDestination(state, null, favoriteLatLng))
                        )
                    }
                } else {
                    // When the other end is missing or out of zone, the rider edits it next:
                    // choosing the origin opens the destination editor, and the other way round.
                    val builder = State.builder(if (originSetup) EditDestinationAddressState::class.java else EditOriginAddressState::class.java)
                    val editPayload = getEditAddressPayload(state)
                    if (originSetup) {
                        editPayload.originLatLng = favoriteLatLng
                    } else {
                        editPayload.destinationLatLng = favoriteLatLng
                    }
                    // Destination suggestions are reloaded on both branches, so the destination
                    // editor shows the current default list.
                    editPayload.destinationAddressesSuggestions =
                        loadOriginSuggestions(true, getCorePayload(state))
                    nextState = buildState(builder.setPayload(editPayload))
                }
            } else {
                // Outside the permitted areas no coordinate is committed. The camera moves to the
                // place, and `onMapMoveFinished` then switches to the matching set-on-map state.
                payload.currentMapLocation = via.rider.frontend.entity.location.LatLng(
                    selectedLocation.getLatitude(),
                    selectedLocation.getLongitude()
                )
                if (originSetup) {
                    nextState = this.stateMachine.buildState(
                        State.builder(MapMovingToSelectedOriginAddressSuggestionState::class.java).setPayload(payload)
                    )
                } else {
                    nextState = this.stateMachine.buildState(
                        State.builder(MapMovingToSelectedDestinationAddressSuggestionState::class.java).setPayload(payload)
                    )
                }
            }
        } else {
            // Without place details the rider goes back to the plain set-origin or set-destination
            // state through the base `buildState` overload.
            if (originSetup) {
                nextState = buildState(SetOriginState::class.java, true)
            } else {
                nextState = buildState(SetDestinationState::class.java, true)
            }
        }
        return nextState
    }

    override fun onDeeplinkReceived(state: State<*>, event: DeeplinkReceivedEvent): State<*> {
        var nextState: State<*>
        // While the map is still loading, the link is parked in `MapLoadingWithDeeplinkState`, and
        // `onMapReady` passes it on once the map exists.
        if (state is MapLoadingState) {
            nextState = this.stateMachine.buildState(
                State.builder(MapLoadingWithDeeplinkState::class.java).setPayload(event.payload)
            )
        } else {
            // The current state is saved under the proposal-deeplink key before the link is
            // processed, so there is a state to return to afterwards.
            this.stateMachine.savePreviousState(
                "via.rider.statemachine.eventhandlers.IdleEventHandler.PROPOSAL_DEEPLINK_RECEIVED_STATE_KEY",
                state
            )
            nextState =
                buildDeeplinkState(event.payload.proposalDeeplink, state, null)
        }
        return nextState
    }

    override fun onClickDestinationOutOfZoneButton(
        state: State<*>,
        event: ClickDestinationOutOfZoneButtonEvent
    ): State<*> {
        // The out-of-zone button for the destination opens destination editing, like tapping the
        // address view.
        return onClickDestinationAddressView(state, ClickDestinationAddressViewEvent())
    }

    override fun onUpdatedPermittedAreasAfterClickToEditOriginAddress(
        state: State<*>,
        event: UpdatedPermittedAreasAfterClickToEditOriginAddressEvent
    ): State<*> {
        // The last step of clicking the origin field, once the permitted areas are refreshed.
        return buildEditOriginAddressState(state)
    }

    override fun onRefreshViewModelsFromLegacy(
        state: State<*>,
        event: RefreshViewModelsFromLegacyEvent
    ): State<*> {
        // Rebuilds the current state with its own payload, passing true to the base `buildState`,
        // so view models fed by the legacy code are refreshed.
        return buildState(state.javaClass, state.getPayload(), true)
    }

    override fun onDropoffSuggestionClick(state: State<*>, event: DropoffSuggestionClickEvent): State<*> {
        val payload: IdleStatePayload = payloadOf(state)
        // The suggestion's coordinates are stored before the camera moves. `onMapMoveFinished`
        // then commits them through `applyDestinationLatLng`.
        payload.destinationLatLng = event.payload.serializableFavorite.latLng
        return buildState(
            State.builder(SetDestinationMovingToDropoffSuggestionLocationState::class.java)
                .setPayload(payload)
        )
    }

    override fun onDestinationAddressInputEdited(
        state: State<*>,
        event: DestinationAddressInputEditedEvent
    ): State<*> {
        val payload: EditIdleAddressStatePayload = getEditAddressPayload(state)
        payload.destinationAddressInputText = event.payload
        var nextState: State<*>
        // Empty text stays in the current state and sends no autocomplete request. Any text moves
        // to the autocomplete state, whose results come back as
        // `DestinationAddressSuggestionsResponseEvent`.
        if (TextUtils.isEmpty(event.payload)) {
            nextState = this.stateMachine.buildState(
                State.builder(state.javaClass).setPayload(payload).setReuseLastState(false)
            )
        } else {
            nextState = this.stateMachine.buildState(
                State.builder(RequestingDestinationAddressAutoCompleteState::class.java)
                    .setPayload(payload).setReuseLastState(false)
            )
        }
        return nextState
    }

    @Override
    public override fun onClickRefreshEmailVerificationFinished(state: State<*>, event: ClickRefreshEmailVerificationFinishedEvent): State<*> {
        // Returns the state saved by `onClickRefreshEmailVerification` and removes it from the
        // store.
        return stateMachine
                .popSavedPreviousStateByKey("via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_REFRESH_MAIL_STATE_KEY")
    }

    @Override
    public override fun onMapReady(state: State<*>, event: MapReadyEvent): State<*> {
        // A non-idle state, such as one before any idle payload exists, gets a new payload with
        // default core values.
        val statePayload: IdleStatePayload
        if (state is IdleState) {
            statePayload = state.getStatePayload() as IdleStatePayload
        } else {
            statePayload = IdleStatePayload(CorePayload())
        }
        // The map's first position becomes the origin only when no origin is set, so an origin
        // chosen earlier is kept.
        if (statePayload.originLatLng == null) {
            statePayload.originLatLng = event.getPayload()
        }
        // The loading state holds the plus-one loading data gathered in the background, so it is
        // copied into the payload of the first idle state.
        if (state is MapLoadingState) {
            val payload: IdleStatePayload = payloadOf(state)
            statePayload.isPlusOneTypesLoadingInTheBackground = payload.isPlusOneTypesLoadingInTheBackground
            statePayload.passengersCount = payload.passengersCount
            statePayload.plusOneTypesItemsCount = payload.plusOneTypesItemsCount
        }
        statePayload.currentMapLocation = event.getPayload()
        // In destination-first mode the destination list is loaded now, because that flow opens on
        // destination selection.
        if (repositoriesContainer.settingsManager.isDestinationFirst()) {
            statePayload.destinationAddressesSuggestions =
                    this.loadOriginSuggestions(true, getCorePayload(state))
        }
        // Analytics from earlier proposal responses are cleared and a new flow start time is
        // recorded, so the new booking flow is measured from the moment the map is ready.
        AnalyticsContext.getInstance().clearAllForAnalyticsLog(GetProposalResponseAnalytics::class.java)
        val requestStartTs: RequestedPickupDropoffEvent = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        requestStartTs.flowStartTs = System.currentTimeMillis()
        requestStartTs.pushToAnalyticsContext()
        val newState: State<*>
        // A link parked during loading is handled now, with the prepared payload, through
        // `buildDeeplinkState`.
        if (state is MapLoadingWithDeeplinkState) {
            val proposalDeeplink: ProposalDeeplinkWrapper = state.getStatePayload().proposalDeeplink
            newState = this.buildDeeplinkState(proposalDeeplink, state, statePayload)
        } else {
            if (!repositoriesContainer.settingsManager.isDestinationFirst()) {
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
        // The origin bubble opens the edit screen directly, without the permitted-area refresh
        // that clicking the origin field goes through.
        return this.buildEditOriginAddressState(state)
    }

    @Override
    public override fun onClickManualSelectionOriginListDialogCloseButton(state: State<*>,
                                                                          event: ClickManualSelectionOriginListDialogCloseButtonEvent): State<*> {
        // Closing the origin whitelist list returns to the saved state if there is one, otherwise
        // to `SetOriginState` with the current payload.
        return getSavedManualSelectionState()?.let { buildState(State.builder(it.javaClass).setReuseLastState(true)) }
            ?: buildState(State.builder(SetOriginState::class.java).setPayload(payloadOf(state)))
    }

    @Override
    public override fun onManualSelectionDestinationError(state: State<*>,
                                                          event: ManualSelectionDestinationErrorEvent): State<*> {
        val payload: IdleStatePayload = payloadOf(state)
        // The destination marker and polygon are cleared, the error message is shown in a dialog,
        // and the same state class is rebuilt.
        payload.setMarker(MarkerType.DESTINATION_MARKER, null)
        payload.destinationManuallySelectedPolygon = null
        val alertBuilder: AlertDialogPayload.Builder = AlertDialogPayload.Builder()
        alertBuilder.setMessage(event.payload?.message)
        payload.alertDialogPayload = alertBuilder.build()
        val newState: State<*> = stateMachine
                .buildState(State.builder(state.javaClass).setPayload(payload))
        return newState
    }

    @Override
    public override fun onClickClearOriginAddressInput(state: State<*>,
                                                       event: ClickClearOriginAddressInputEvent): State<*> {
        val payload: EditIdleAddressStatePayload = getEditAddressPayload(state)
        payload.originAddressInputText = ""
        // Clearing the origin input brings back the default origin list, with no origin distance
        // filter.
        payload.originAddressesSuggestions = this.loadOriginSuggestions(false, getCorePayload(state))
        val newState: State<*> = stateMachine
                .buildState(
                        State.builder(EditOriginAddressState::class.java).setPayload(payload).setReuseLastState(false))
        return newState
    }

    @Override
    public override fun onDestinationGeocodeAddressResponse(state: State<*>,
                                                            event: DestinationGeocodeAddressResponseEvent): State<*> {
        val payload: IdleStatePayload = payloadOf(state)
        // The geocoder's entity is used when there is one, otherwise an address entity is built
        // from the raw address, and either way the payload becomes ready for a proposal.
        payload.destinationAddress = event.payload.entity ?: AddressEntity(event.payload.address)
        payload.isReadyForProposal = true
        var stateClass: Class<out State<*>> = state.javaClass
        // A destination confirmed on the map goes back to `SetDestinationState`. Any other state
        // is rebuilt as it is.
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

    // Switches to pin-on-map mode. For the origin, its marker is hidden and the destination marker
    // is shown if a destination exists, and the reverse holds for the destination. The "after
    // other end set" variant is chosen when the other end is known.
    @Override
    public override fun onClickSetOnMap(state: State<*>, event: ClickSetOnMapEvent): State<*> {
        var newState: State<*>
        val payload: IdleStatePayload = payloadOf(state)
        payload.corePayload.keyboardOpen = false
        if (state is SetOriginState) {
            payload.setMarker(MarkerType.ORIGIN_MARKER, null)
            var stateClass: Class<out State<*>> = SetOnMapOriginState::class.java
            if (payload.destinationLatLng != null) {
                // The `!!` requires the stored destination to convert to a map coordinate whenever
                // `destinationLatLng` is non-null.
                payload.setMarker(MarkerType.DESTINATION_MARKER, LatLngConverter.toGoogleLatLng(payload.destinationLatLng)!!)
                stateClass = SetOnMapOriginAfterDestinationSetState::class.java
            }
            // The zone flag is computed again from the current camera position, so the pin screen
            // starts with the right in-zone state.
            if (payload.currentMapLocation != null) {
                payload.isInZone = isLocationInZone(payload.currentMapLocation!!.lat,
                        payload.currentMapLocation!!.lng)
            }
            newState = stateMachine
                    .buildState(State.builder(stateClass).setPayload(payload).setReuseLastState(false))
        } else {
            payload.setMarker(MarkerType.DESTINATION_MARKER, null)
            var stateClass: Class<out State<*>> = SetOnMapDestinationState::class.java
            if (payload.originLatLng != null) {
                payload.setMarker(MarkerType.ORIGIN_MARKER, LatLngConverter.toGoogleLatLng(payload.originLatLng)!!)
                stateClass = SetOnMapDestinationAfterOriginSetState::class.java
            }
            newState = stateMachine
                    .buildState(State.builder(stateClass).setPayload(payload).setReuseLastState(false))
        }
        return newState
    }

    // Non-idle states count as in zone, so `onClickSearchDestinationAddressView` opens destination
    // editing for them.
    fun isInZone(state: State<*>): Boolean =
        if (state is IdleState<*>) (state as IdleState<*>).payload.isInZone else true

    override fun onManualSelectionOriginError(state: State<*>, event: ManualSelectionOriginErrorEvent): State<*> {
        val payload: IdleStatePayload = payloadOf(state)
        // When the origin whitelist request fails, the marker and polygon are cleared and the
        // rider returns to `SetOriginState` with the error in a dialog.
        payload.setMarker(MarkerType.ORIGIN_MARKER, null)
        payload.originManuallySelectedPolygon = null
        val alertDialogPayloadBuilder = AlertDialogPayload.Builder()
        alertDialogPayloadBuilder.setMessage(event.payload?.message)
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
        // Confirming the exit dialog moves to `IdleExitAppState` with the current payload.
        return stateMachine.buildState(
            State.builder(IdleExitAppState::class.java)
                .setPayload(payload)
        )
    }

    override fun onOriginAddressInputEdited(
        state: State<*>,
        event: OriginAddressInputEditedEvent
    ): State<*> {
        val payload: EditIdleAddressStatePayload = getEditAddressPayload(state)
        val newSearchText: String? = event.getPayload()
        payload.originAddressInputText = newSearchText

        // Empty origin text stays in the current state. Any text requests autocomplete, whose
        // results arrive in `onOriginAddressSuggestionsResponse`.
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

    override fun onClickSearchDestinationAddressView(state: State<*>, event: ClickSearchDestinationAddressViewEvent): State<*> {
        // The destination search opens only while the map is in the zone. Otherwise the rider is
        // sent to fix the origin first.
        return if (isInZone(state))
            onClickDestinationAddressView(state, ClickDestinationAddressViewEvent())
        else
            buildEditOriginAddressState(state)
    }

    override fun onPickupDropoffBottomStateChanged(state: State<*>, event: PickupDropoffBottomStateChangedEvent): State<*> {
        val payload = payloadOf(state)
        val requestedStateClass = state.javaClass
        // Bottom-sheet changes are ignored in preschedule and proposal states.
        if (state is PrescheduleState || state is ProposalState) {
            return state
        }
        val currentCorePayload: CorePayload = payload.corePayload
        val currentBottomSheetState: Int = currentCorePayload.bottomSheetState
        // An unchanged sheet state rebuilds the same state with the same payload and takes none of
        // the branches below.
        if (currentBottomSheetState == event.payload) {
            return stateMachine.buildState(State.builder(requestedStateClass)
                    .setPayload(state.payload))
        }
        // The new sheet state is stored before the dragging and collapsed checks below read from
        // the payload.
        payload.bottomSheetState = event.payload!!.toInt()
        return if (payload.isBottomSheetDragging) {
            var payloadToUse: IdleStatePayload = payload
            if (state is EditIdleAddressStateInterface) {
                // While dragging, edit states keep their edit payload so typed text and lists
                // survive the drag.
                payloadToUse = getEditAddressPayload(state)
            }

            stateMachine.buildState(
                State.builder(requestedStateClass)
                    .setPayload(payloadToUse)
            )
        } else {
            // True in origin-first mode. It is passed as `isOrigin` when collapsing, so the
            // collapsed sheet returns to the end selected first.
            val isInputOriginByDefault: Boolean =
                !repositoriesContainer.settingsManager.isDestinationFirst()
            if (payload.isBottomSheetCollapsed) {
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
                    // The edit states are removed from history so later edit screens do not reuse
                    // payloads that still hold the dropped destination.
                    stateMachine.removeStateFromHistoryByClassType(EditOriginAddressState::class.java)
                    stateMachine.removeStateFromHistoryByClassType(EditDestinationAddressState::class.java)
                    buildIdleStateForTransition(
                        payload,
                        isInputOriginByDefault, SetOriginLastKnownLocationState::class.java, false
                    )
                } else {
                    buildIdleStateForTransition(payload, isInputOriginByDefault, null, false)
                }
            } else {
                if (state is SetOnMapInterface) {
                    stateMachine.buildState(
                        State.builder(requestedStateClass)
                            .setPayload(payload)
                    )
                } else {
                    val editPayload: EditIdleAddressStatePayload = getEditAddressPayload(state)
                    val corePayload: CorePayload = editPayload.corePayload
                    val isInZone2 = editPayload.isInZone
                    var needToLoadStateClass: Class<out State<*>> = requestedStateClass
                    // Expanding while already editing keeps that editor. In destination-first mode
                    // with the camera in zone, destination editing opens, and otherwise origin
                    // editing opens.
                    if (state is EditDestinationAddressState || state is EditOriginAddressState) {
                        // keeps the current state's class
                    } else if (!isInputOriginByDefault && isInZone2) {
                        needToLoadStateClass =
                            EditDestinationAddressState::class.java
                    } else {
                        needToLoadStateClass = EditOriginAddressState::class.java
                    }
                    val stateInHistory: EditIdleAddressStateInterface? =
                        stateMachine.getStateInHistoryByClassType(
                            needToLoadStateClass
                        ) as (EditIdleAddressStateInterface?)
                    var payloadToLoad = editPayload
                    // An editor from history keeps its text and lists but takes the current core
                    // payload, so addresses and map data are up to date.
                    if (stateInHistory != null) {
                        payloadToLoad = stateInHistory.getStatePayload() as EditIdleAddressStatePayload
                        payloadToLoad.corePayload = corePayload
                    }
                    payloadToLoad.keyboardOpen = true
                    payloadToLoad.bottomSheetState = event.payload!!.toInt()
                    payloadToLoad.isInZone = isInZone2
                    // Suggestions are reloaded when the list is empty or no text was typed.
                    // Because of the `else if`, the origin list check also runs when the target is
                    // the destination editor and its list is already filled.
                    if (needToLoadStateClass == EditDestinationAddressState::class.java
                            && (ListUtils.isEmpty(payloadToLoad.destinationAddressesSuggestions)
                            || TextUtils.isEmpty(payloadToLoad.destinationAddressInputText))
                    ) {
                        payloadToLoad.destinationAddressesSuggestions =
                            loadOriginSuggestions(true, getCorePayload(state))
                    } else if (ListUtils.isEmpty(payloadToLoad.originAddressesSuggestions)
                            || TextUtils.isEmpty(payloadToLoad.originAddressInputText)
                    ) {
                        payloadToLoad.originAddressesSuggestions =
                            loadOriginSuggestions(false, getCorePayload(state))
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
        // The suggestion's coordinates are the default target.
        payload.destinationLatLng = event.getPayload().getSerializableFavorite().getLatLng()
        val manualSelectionPolygonEntityOrigin =
            repositoriesContainer.polygonsRepository
                .getManualSelectionPolygonByLocation(
                    LatLngConverter.toGoogleLatLng(
                        event.getPayload().getSerializableFavorite().getLatLng()
                    )
                )
        // Inside a manual-selection polygon the target becomes the center of the polygon's
        // bounding box. Vertices (0,0), (0,2) and (2,2) give the center (1,1).
        if (manualSelectionPolygonEntityOrigin != null) {
            val bounds = LatLngBounds.builder()
            val googleMapsLatLangs = manualSelectionPolygonEntityOrigin.getGoogleTypLatLngList()

            for (latLng in googleMapsLatLangs) {
                bounds.include(latLng)
            }
            val centerPoint = bounds.build().center
            payload.destinationLatLng = LatLngConverter.fromGoogleLatLng(centerPoint)
        }
        return stateMachine.buildState(
            State.builder(SetDestinationMovingToDropoffSuggestionManualLocationState::class.java)
                .setPayload(payload)
        )
    }

    override fun onClickShowLineDetails(
        state: State<*>,
        event: ClickShowLineDetailsEvent
    ): State<*> {
        // The current state is saved under the timetable key so `onClickCloseLineDetails` can
        // return to it.
        stateMachine.savePreviousState(
            "via.rider.statemachine.eventhandlers.IdleEventHandler.PUBLIC_TRANSPORTATION_TIMETABLE_STATE_KEY",
            state
        )
        // Line details for a POI open in the origin variant from `SetOriginState` and in the
        // destination variant from anything else.
        val destination = if (state is SetOriginState) {
            OriginPoiPublicTransportWithLineDetailsSelectedState::class.java
        } else {
            DestinationPoiPublicTransportWithLineDetailsSelectedState::class.java
        }
        return stateMachine.buildState(
            State.builder(destination)
                .setPayload(state.getPayload())
        )
    }

    override fun onWavToggleUpdateResponse(state: State<*>, event: WavToggleUpdateResponseEvent): State<*> {
        // After the WAV update succeeds, the rider returns to the state saved by
        // `onClickToolbarWavButton`, or stays in the dialog state if nothing was saved.
        val savedState = stateMachine.popSavedPreviousStateByKey(
            "via.rider.statemachine.eventhandlers.IdleEventHandler.WAV_TOGGLE_SAVED_STATE_KEY"
        )
        return if (savedState != null) {
            buildState(savedState.javaClass, savedState.payload)
        } else {
            buildState(WavToggleConfirmationDialogState::class.java, payloadOf(state))
        }
    }

    override fun onClickPositiveWavConfirmation(state: State<*>, event: ClickPositiveWavConfirmationEvent): State<*> {
        val payload = payloadOf(state)

        // The saved state is only read here, not popped, so the response and error handlers can
        // still pop it afterwards. The on-map checks come before the plain ones and pick the
        // request variant that matches the screen the toggle started from.
        return when (val previousState = stateMachine.getSavedPreviousStateByKey(
            "via.rider.statemachine.eventhandlers.IdleEventHandler.WAV_TOGGLE_SAVED_STATE_KEY"
        )) {
            is SetOnMapOriginState -> buildState(RequestingWavToggleInSetOnMapOriginState::class.java, payload)
            is SetOnMapDestinationState -> buildState(RequestingWavToggleInSetOnMapDestinationState::class.java, payload)
            is SetDestinationState -> buildState(RequestingWavToggleInDestinationState::class.java, payload)
            else -> buildState(RequestingWavToggleInOriginState::class.java, payload)
        }
    }

    override fun onClickExitAppDialogNegative(
        state: State<*>,
        event: ClickExitAppDialogNegativeEvent
    ): State<*> {
        // Declining to exit returns to the state the machine held before the dialog.
        return stateMachine.getPreviousState()
    }

    override fun onDestinationAddressSuggestionsResponse(
        state: State<*>,
        event: DestinationAddressSuggestionsResponseEvent
    ): State<*> {
        val responseEventPayload = event.getPayload()
        // The exact `SetDestinationState` class keeps its idle payload. Every other state,
        // including subclasses, goes through the edit payload, and both use the origin as the 300
        // m reference.
        return if (state.javaClass == SetDestinationState::class.java) {
            val payload = payloadOf(state).apply {
                destinationAddressesSuggestions = getAddressSuggestions(
                    state,
                    responseEventPayload.searchTerm,
                    responseEventPayload.addresses,
                    originLatLng,
                    300
                )
            }

            stateMachine.buildState(
                State.builder(SetDestinationState::class.java)
                    .setPayload(payload)
                    .setReuseLastState(false)
            )
        } else {
            val payload = getEditAddressPayload(state).apply {
                destinationAddressesSuggestions = getAddressSuggestions(
                    state,
                    responseEventPayload.searchTerm,
                    responseEventPayload.addresses,
                    originLatLng,
                    300
                )
            }

            // Destination editors are rebuilt as the base `EditDestinationAddressState`. Other
            // states keep their class.
            val finalState = if (state is EditDestinationAddressState) EditDestinationAddressState::class.java else state.javaClass
            stateMachine.buildState(
                State.builder(finalState)
                    .setPayload(payload)
                    .setReuseLastState(false)
            )
        }
    }

    override fun onOriginAddressSuggestionsResponse(
        state: State<*>,
        event: OriginAddressSuggestionsResponseEvent
    ): State<*> {
        val responseEventPayload = event.getPayload()
        // Origin results get no distance filter, because both the reference point and the radius
        // are null.
        val payload = getEditAddressPayload(state).apply {
            originAddressesSuggestions =
                getAddressSuggestions(
                    state,
                    responseEventPayload.searchTerm,
                    responseEventPayload.addresses,
                    null,
                    null
                )
        }

        val finalState = if (state is EditOriginAddressState) EditOriginAddressState::class.java else state.javaClass
        return stateMachine.buildState(
            State.builder(finalState)
                .setPayload(payload)
                .setReuseLastState(false)
        )
    }

    override fun onClickIdleChangePlusOneTypesDone(
        state: State<*>,
        event: ClickIdleChangePlusOneTypesDoneEvent
    ): State<*> {
        val payload = payloadOf(state)
        val responseManager = repositoriesContainer.getConcessionPlusOneResponseManager()
        // The counts come from the cached plus-one response that the selector filled, and the flow
        // then returns to the set state of the end selected first.
        payload.passengersCount = responseManager.countCachedPassengers()
        payload.plusOneTypesItemsCount = responseManager.countCachedItems()
        val stateType = if (!repositoriesContainer.settingsManager.isDestinationFirst()) SetOriginState::class.java else SetDestinationState::class.java
        return stateMachine.buildState(
            State.builder(stateType).setPayload(payload)
        )
    }

    override fun onAddedFavoriteFinished(state: State<*>, event: AddedFavoriteFinishedEvent): State<*> {
        // The refresh flag asks the views to reload favorites after one was added, and the
        // destination list is reloaded here.
        val payload = payloadOf(state).apply { shouldRefreshFavorites = true }
        val suggestions = loadOriginSuggestions(true, getCorePayload(state))

        return if (state is SetDestinationState) {
            payload.destinationAddressesSuggestions = suggestions
            buildState(state.javaClass, payload)
        } else if (state is SetOriginState && state.payload is EditIdleAddressStatePayload) {
            val editIdleAddressStatePayload = state.payload as EditIdleAddressStatePayload
            editIdleAddressStatePayload.originAddressesSuggestions = loadOriginSuggestions(false, getCorePayload(state))
            buildState(state.javaClass, editIdleAddressStatePayload)
        } else {
            buildState(state.javaClass, payload)
        }
    }

    override fun onClickDestinationAddressView(
        state: State<*>,
        event: ClickDestinationAddressViewEvent
    ): State<*> {
        val payload = getEditAddressPayload(state)
        // Like the origin click, destination editing first refreshes the permitted areas.
        // `onUpdatedPermittedAreasInEditOriginAddress` then opens `EditDestinationAddressState`.
        return stateMachine.buildState(
            State.builder(UpdatePermittedAreasInEditOriginAddressState::class.java)
                .setPayload(payload)
        )
    }

    override fun onClickActivityBackButton(
        state: State<*>,
        event: ClickActivityBackButtonEvent
    ): State<*> {
        var state = state
        // The exact class is compared, so the exit dialog appears only on the two base set screens
        // and not on their on-map subclasses.
        state = if (state::class.java == SetOriginState::class.java || state::class.java == SetDestinationState::class.java) {
            val payload = payloadOf(state)
            // The exit prompt is not cancelable, so the rider has to answer Yes or No.
            val builder = AlertDialogPayload.Builder()
            builder.setMessage(R.string.wish_to_exit)
            builder.setPositiveButton(R.string.yes)
            builder.setNegativeButton(R.string.no)
            builder.setCancelable(false)
            payload.alertDialogPayload = builder.build()
            stateMachine.buildState(
                State.builder(IdleExitAppDialogState::class.java)
                    .setPayload(payload)
            )
        } else if (state is EditDestinationAddressState || state is EditOriginAddressState) {
            // Back in an editor leads to the back-pressed state of the end selected first. Only
            // the origin variant reuses its last state.
            if (!repositoriesContainer.settingsManager.isDestinationFirst()) {
                val payload = getEditAddressPayload(state)
                stateMachine.buildState(
                    State.builder(EditOriginAddressBackPressedState::class.java)
                        .setPayload(payload)
                        .setReuseLastState(true)
                )
            } else {
                val payload = getEditAddressPayload(state)
                buildState(EditDestinationAddressBackPressedState::class.java, payload, false)
            }
        } else if (state is SetOnMapDestinationState) {
            // Back from the destination pin screen restores the last destination editor from
            // history, with the camera moved to the origin if one is set.
            val lastStateOfType = stateMachine.getStateInHistoryByClassType(EditDestinationAddressState::class.java)
            if (lastStateOfType != null) {
                val payload = getEditAddressPayload(lastStateOfType)
                state.payload?.originLatLng?.let {
                    payload.currentMapLocation = it
                }
                buildState(
                    (lastStateOfType as State<EditIdleAddressStatePayload>).javaClass,
                    payload,
                    false
                )
            } else {
                buildState(EditDestinationAddressState::class.java, true)
            }
        } else if (state is SetOnMapOriginState) {
            buildState(EditOriginAddressState::class.java, true)
        } else if (state is IdlePublicTransportationLineDetailsInterface) {
            // Back on a line-details or timetable screen runs the same handlers as the close and
            // dismiss buttons.
            onClickCloseLineDetails(state, ClickCloseLineDetailsEvent())
        } else if (state is IdlePublicTransportationTimetableInterface) {
            onClickDismissPoiSelectionAnimationFinished(
                state,
                ClickDismissPoiSelectionAnimationFinishedEvent()
            )
        } else if (state is IdleChangePlusOneTypesState) {
            val payload = payloadOf(state)
            buildState(SetOriginState::class.java, payload, false)
        } else {
            // Back in any other state changes nothing.
            state
        }
        return state
    }

    override fun onChangePersonaRequestSent(
        state: State<*>,
        event: ChangePersonaRequestSent
    ): State<*> = PersonaChangeEventHandler(
            stateMachine = stateMachine, state = state,
            payload = payloadOf(state)
        ).onChangePersonaRequestSent(event)

    override fun onPersonaChangeResponse(
        state: State<*>,
        event: PersonaChangeResponseEvent
    ): State<*> = PersonaChangeEventHandler(
            stateMachine = stateMachine, state = state,
            payload = payloadOf(state)
        ).onPersonaChangeResponse(event)

    override fun onClickAddDestinationSuggestionToFavorite(
        state: State<*>,
        event: ClickAddDestinationSuggestionToFavoriteEvent
    ): State<*> {
        val payload = getEditAddressPayload(state)
        val namedSuggestion = event.payload
        // Mirrors `onClickAddOriginSuggestionToFavorite` for the destination list. The reply
        // arrives in `onAddDestinationToFavoriteAddressPlaceDetailsResponse`.
        return stateMachine.buildState(
            State.builder(RequestingAddDestinationSuggestionToFavoriteAddressPlaceDetailsState::class.java)
                .setPayload(payload
                    .apply { addToFavoriteSuggestion = namedSuggestion })
                .setReuseLastState(false)
        )
    }

    override fun onClickToolbarWavButton(
        state: State<*>,
        event: ClickToolbarWavButtonEvent,
    ): State<*> {
        val payload = payloadOf(state)
        // The current state is saved so the WAV response, error and negative handlers can return
        // to it once the dialog closes.
        stateMachine.savePreviousState(WAV_TOGGLE_SAVED_STATE_KEY, state)
        return buildState(WavToggleConfirmationDialogState::class.java, payload)
    }

    override fun onAddDestinationToFavoriteAddressPlaceDetailsResponse(
        state: State<*>,
        event: AddDestinationToFavoriteAddressPlaceDetailsResponseEvent
    ): State<*> {
        val payload = getEditAddressPayload(state)
        val name = event.payload?.serializableFavorite?.desc // null when the favourite screen was opened without details
        val suggestions = payload.destinationAddressesSuggestions
        // The suggestion whose description matches the new favorite is flagged, and the
        // destination editor is rebuilt to show it.
        markSuggestionAddedToFavorite(name, suggestions.orEmpty())
        return stateMachine.buildState(
            State.builder(EditDestinationAddressState::class.java)
                .setPayload(payload)
        )
    }

    @Suppress("UNUSED_PARAMETER")
    override fun onPoiSelected(state: State<*>, event: PoiSelectedEvent): State<*> {
        val payload = payloadOf(state)
        val payloadPoi = event.payload
        val latLng = payloadPoi.latLng
        val latLngLegacy = LatLngConverter.toViaLatLng(latLng)
        // Only the POI-selected states react. The origin ones commit the POI as the pickup and
        // continue through `buildOriginSelectionState`, the destination ones commit it as the
        // dropoff, and any other state stays as it is.
        return when (state) {
            is OriginPoiMarkerSelectedState, is OriginOnMapPoiMarkerSelectedState -> {
                val originPayload = payloadOf(state)
                originPayload.originLatLng = latLngLegacy
                originPayload.originPoiEntity = payloadPoi

                // A set-origin analytics event with the source "poi" is sent at once, apart from
                // the pushed pickup/dropoff model.
                ClickSetOriginAnalytics().apply {
                    addLocationParams(latLngLegacy, "poi")
                    EventTracker.getInstance(ViaRiderApplication.getInstance()).trackAnalyticsLog(this)
                }

                buildOriginSelectionState(state, originPayload, latLng)

            }
            is DestinationPoiMarkerSelectedState, is DestinationOnMapPoiMarkerSelectedState -> {
                payload.destinationAddress = AddressEntity(payloadPoi.description)
                payload.destinationLatLng = LatLngConverter.fromGoogleLatLng(latLng)
                // Picking a POI as the dropoff clears the manual-selection flag and marks the
                // payload ready for a proposal.
                payload.corePayload.isDestinationManuallySelected = false
                payload.isReadyForProposal = true
                payload.destinationPoiEntity = payloadPoi

                stateMachine.buildState(
                    State.builder(SetDestinationState::class.java).setPayload(payload)
                )
            }
            else -> state
        }
    }

    @Suppress("UNUSED_PARAMETER")
    override fun onResetOrigin(state: State<*>, event: ResetOriginEvent): State<*> {
        val reQuestedPickupDropoffEvent = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        // Resetting the origin records the dropoff selection option as the map pin in the
        // analytics model.
        reQuestedPickupDropoffEvent.setDropoffSelectionOption("map", "map pin")
        reQuestedPickupDropoffEvent.pushToAnalyticsContext()
        return stateMachine.buildState(
            State.builder(SetOriginState::class.java)
                .setReuseLastState(true)
                .setPayload(payloadOf(state).clearMarkers())
        )
    }

    /**
     * When user clicks the refresh button in refresh email dialog we should rebuild the correct
     * refresh email verifying state.
     */
    @Suppress("UNUSED_PARAMETER")
    override fun onClickRefreshEmailVerification(state: State<*>, event: ClickRefreshEmailVerificationEvent): State<*> {

        // save state
        stateMachine.savePreviousState(
            "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_REFRESH_MAIL_STATE_KEY",
            state
        )

        // The state which is needed to be transitioned
        val transitionStateClass = when (state) {
            is SetOnMapOriginState -> RefreshEmailVerificationSetOnMapOriginState::class.java
            is SetOnMapDestinationState -> RefreshEmailVerificationSetOnMapDestinationState::class.java
            is SetOriginState -> RefreshEmailVerificationSetOriginState::class.java
            else -> RefreshEmailVerificationSetDestinationState::class.java
        }

        // build the correct state
        return stateMachine.buildState(
            State.builder(transitionStateClass).setPayload(state.payload)
        )
    }

    override fun onClickDestinationSuggestion(
        state: State<*>,
        event: ClickDestinationSuggestionEvent
    ): State<*> {

        // Handles a tapped destination suggestion. Without coordinates it requests place details.
        // A manual-selection polygon moves the map to it, and a public-transport POI with a
        // timetable opens the timetable. Otherwise the flow either moves to the place, when an
        // origin exists, or opens origin editing.
        val editState = getEditAddressPayload(state)
        val payload = event.payload
        editState.selectedDestinationSuggestion = payload

        val isFavoriteType = SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT == payload.suggestionType
        val isKnownPlaceId = SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT == payload.suggestionType

        // The false fallback makes the value non-null, so a missing favorite or coordinate counts
        // as invalid.
        val isValidLatLng = ObjectUtils.resolveOrElse(
            { isSuggestionLatLngValid(payload) },
            false
        )!!

        if (!isValidLatLng) {
            // no valid latLng yet for the selected suggestion: request the place details first
            stateMachine.savePreviousState(CLICK_MANUAL_SELECTION_SAVED_STATE_KEY, state)

            return stateMachine.buildState(
                State.builder(RequestingDestinationAddressPlaceDetailsState::class.java)
                    .setPayload(getEditAddressPayload(state).apply { selectedDestinationSuggestion = payload })
                    .setReuseLastState(false)
            )
        }

        // We have a valid latLng
        val serializableFavorite = payload.serializableFavorite
        editState.destinationFavorite = serializableFavorite
        val destinationPoint = serializableFavorite.latLng
        val destinationLatLng = LatLngConverter.toMapsLatLng(destinationPoint)

        val manualSelectionPolygon =
            repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(
                destinationLatLng
            )
        // The polygon is stored even when null, so a polygon left over from an earlier pick is
        // cleared.
        editState.destinationManuallySelectedPolygon = manualSelectionPolygon
        editState.cameraZoomLevel = 17.0f

        editState.corePayload.isDestinationManuallySelected = manualSelectionPolygon != null

        val originPoint = editState.originLatLng

        if (manualSelectionPolygon != null) {
            // Manual selection zone - use its label as name and address
            val serializableAddress =
                AddressEntity(
                    manualSelectionPolygon.label,
                    manualSelectionPolygon.label,
                    manualSelectionPolygon.label
                )
            editState.destinationAddress = serializableAddress
            // The dropoff marker is hidden while the polygon is shown, and the pickup marker is
            // shown when an origin exists.
            editState.setMarker(MarkerType.DESTINATION_MARKER, null)

            if (originPoint != null) {
                val originLatLng = LatLngConverter.toMapsLatLng(originPoint)
                originLatLng?.let {
                    editState.setMarker(MarkerType.ORIGIN_MARKER, it)
                }
            }
            editState.currentMapLocation = destinationPoint

            // The state is saved so the whitelist dialog's close and inactive buttons can return
            // to it.
            stateMachine.savePreviousState(
                CLICK_MANUAL_SELECTION_SAVED_STATE_KEY,
                state
            )

            return buildState(
                State.builder(SetOnMapDestinationMovingToManualSelectionState::class.java)
                    .setPayload(editState)
            )
        }

        val sgTitle = serializableFavorite.name
        val sgSubtitle = serializableFavorite.desc
        // Favorites, and suggestions without a title, show their subtitle. A place "Central
        // Station" with subtitle "Main St 1" shows "Central Station", while a favorite "Home" with
        // the same subtitle shows "Main St 1".
        val description = if (isFavoriteType || TextUtils.isEmpty(sgTitle)) {
            sgSubtitle
        } else {
            sgTitle
        }
        editState.destinationAddress = AddressEntity(description)
        editState.destinationLatLng = destinationPoint

        // Only favorites of type 3 trigger a POI lookup at the destination. If that POI has no
        // timetable, the normal flow below continues.
        val isPlaceOfTypePublicTransportWithTimetable = 3 == serializableFavorite.type
        if (isPlaceOfTypePublicTransportWithTimetable && destinationLatLng != null) {
            RequestedPickupDropoffEvent.getFromAnalyticsContext().setDropoffSelectionOption(
                "from_list",
                "poi"
            )
            val poiEntity =
                PoiDataRepository.PoiBitmapFactory().getPoiEntity(destinationLatLng)
            if (PoiUtils.isPublicTransportWithTimetable(
                    poiEntity,
                    false
                )
            ) {
                // With a timetable POI the timetable screen opens, in its on-map variant when the
                // rider is on a pin screen.
                editState.destinationPoiEntity = poiEntity
                editState.currentMapLocation = destinationPoint
                val destinationStateClass =
                    if (state is SetOnMapInterface) DestinationOnMapPoiPublicTransportWithTimetableSelectedState::class.java
                    else DestinationPoiPublicTransportWithTimetableSelectedState::class.java
                return buildState(destinationStateClass, editState)
            }
        }

        val polygonsRepository = repositoriesContainer.polygonsRepository
        val polygons = polygonsRepository.serviceAreaResponse?.mergedPolygons
            ?: polygonsRepository.permittedAreas

        val originLatLng = if (originPoint != null) LatLng(
            originPoint.lat,
            originPoint.lng
        ) else null

        return if (editState.originAddress != null && originLatLng != null) {
            // The exact `SetDestinationState` moves the camera in place, and every other state
            // uses the on-map variant. `onMapMoveFinished` then marks the payload ready and
            // returns to `SetDestinationState`.
            val destinationStateClass =
                if (state.javaClass == SetDestinationState::class.java) SetDestinationMovingToSuggestionLocationState::class.java
                else SetOnMapDestinationMovingToSuggestionLocationState::class.java
            buildState(
                State.builder(destinationStateClass)
                    .setPayload(editState)
            )
        } else {
            // do not have origin, go to edit origin address state
            editState.corePayload.keyboardOpen = true

            // reuse the destination suggestions as origin suggestions when nothing is set for the origin yet
            if (editState.originAddressesSuggestions == null && editState.originAddress == null && originPoint == null) {
                editState.originAddressesSuggestions = editState.destinationAddressesSuggestions
            }

            // always refresh the list of destinations
            val corePayload = getCorePayload(state)
            editState.destinationAddressesSuggestions = loadOriginSuggestions(
                true,
                corePayload
            )

            // go to set origin state
            stateMachine.buildState(
                State.builder(EditOriginAddressState::class.java).setPayload(
                    editState
                )
            )
        }
    }

    override fun onChangePersonaError(state: State<*>, event: ChangePersonaErrorEvent): State<*> {
        return PersonaChangeEventHandler(
            stateMachine,
            state,
            payloadOf(state)
        ).onChangePersonaError(event)
    }

    override fun onSwapOriginAndDestinationFinished(
        state: State<*>,
        event: SwapOriginAndDestinationFinishedEvent
    ): State<*> {
        // Once the swap animation ends, the editor flips: a swap started in origin editing ends in
        // destination editing, and the other way round.
        val destinationStateClass =
            if (stateMachine.previousState is EditOriginAddressState) EditDestinationAddressState::class.java
            else EditOriginAddressState::class.java
        return stateMachine.buildState(
            State.builder(destinationStateClass)
                .setPayload(getEditAddressPayload(state))
        )
    }

    override fun onClickIdleRemovePassenger(
        state: State<*>,
        event: ClickIdleRemovePassengerEvent
    ): State<*> {
        val payload =
            payloadOf(state)

        // With plus-one types on, the remove button opens the selector instead of changing the
        // count.
        return if (repositoriesContainer.featureToggleRepository.isPlusOneTypesEnabled) {
            stateMachine.buildState(
                State.builder(IdleChangePlusOneTypesState::class.java)
                    .setPayload(payload)
            )
        } else {
            val currentPassengers = payload.passengersCount
            // The count never goes below 1. For example, 3 becomes 2 and is logged, while at 1 the
            // state is returned unchanged.
            if (currentPassengers > 1) {
                val newPassengers = currentPassengers - 1
                payload.passengersCount = (newPassengers)
                logPassengerCountUpdate(newPassengers, currentPassengers)

                stateMachine.buildState(
                    State.builder(state.javaClass)
                        .setPayload(payload)
                        .setReuseLastState(false)
                )
            } else {
                state
            }
        }
    }

    // These pairs are declared explicitly for the base `IdleState` class, so the map moves, back
    // button, payment, profile and persona events are routed here for idle states.
    override val handledStateEventPairs: List<StateEventPair> get() = listOf(
            StateEventPair(IdleState::class.java, MapMoveStartedEvent::class.java),
            StateEventPair(IdleState::class.java, MapMoveCanceledEvent::class.java),
            StateEventPair(IdleState::class.java, MapMoveFinishedEvent::class.java),
            StateEventPair(IdleState::class.java, ClickActivityBackButtonEvent::class.java),
            StateEventPair(IdleState::class.java, PaymentMethodClickedEvent::class.java),
            StateEventPair(IdleState::class.java, ProfileSwitcherClickedEvent::class.java),
            StateEventPair(IdleState::class.java, ChangePersonaRequestSent::class.java),
            StateEventPair(IdleState::class.java, ChangePersonaErrorEvent::class.java),
            StateEventPair(IdleState::class.java, PersonaChangeResponseEvent::class.java))

    // Once the camera settles, stores the map position in the payload and picks the next idle state.
    override fun onMapMoveFinished(state: State<*>, event: MapMoveFinishedEvent): State<*> {

        var state: State<*> = state
        // The event carries the final camera position. Its target becomes the map location and its
        // zoom becomes the stored zoom before the state class is checked.
        val lng = via.rider.frontend.entity.location.LatLng(event.payload!!.target.latitude, event.payload!!.target.longitude)

        val payload = payloadOf(state)
        payload.currentMapLocation = lng
        payload.cameraZoomLevel = event.payload!!.zoom

        // The branches compare exact classes or use `is`, and their order matters. The first match
        // decides the next state, and an unmatched state is returned as it is.
        if (state::class.java == SetOnMapOriginState::class.java) {
            // On the pin screens the camera target is the chosen point itself, so it is stored as
            // the origin or destination without a polygon lookup.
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
            // After moving to an origin suggestion, the confirmation step is skipped when the
            // setting asks for it, and the flow goes straight to destination selection.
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

            // The camera reached a chosen destination suggestion, so the payload becomes ready for
            // a proposal.
            payload.isReadyForProposal = true

            state = stateMachine.buildState(
                State
                    .builder(SetDestinationState::class.java)
                    .setPayload(payload)
            )
        } else if (state is SetDestinationMovingToOriginCurrentLocationState) {
            // In destination-first mode the current-location button sets the origin from the
            // destination screen, so the target is stored as the origin.
            payload.originLatLng = lng

            state = stateMachine.buildState(
                State
                    .builder(SetDestinationState::class.java)
                    .setPayload(payload)
            )
        } else if (state is MapMovingToManualSelectionStateInterface) {

            val origin = event.payload!!.target

            // Origin polygon moves go through `buildOriginSelectionState`, which requests the
            // whitelist. Destination polygon moves run `onClickSetDestination` with an event built
            // from the target.
            if (state is SetOnMapOriginMovingToManualSelectionState
                || state is SetOnMapDestinationMovingToOriginManualSelectionState
            ) {
                payload.originLatLng = lng
                state = buildOriginSelectionState(state, payload, origin)
            } else {
                val event = Event
                    .Builder(via.rider.statemachine.events.idle.ClickSetDestinationEvent::class.java)
                    .setPayload(lng)
                    .build() as ClickSetDestinationEvent
                state = onClickSetDestination(state, event)
            }

        } else if (ObjectUtils.isInstanceOfAny(
                state,
                SetOriginMapMovingState::class.java,
                SetOriginMovingToCurrentLocationState::class.java,
                MovingToPreviousOriginLocationState::class.java
            )
        ) {
            // Origin moves, including the return to the previous origin, commit the target and
            // apply any polygon at that point.
            applyOriginLatLng(lng, payload)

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
            // Destination moves commit the target as the destination, with any polygon label as
            // its address.
            applyDestinationLatLng(lng, payload)

            val nextStateClass =
                if (state is SetOnMapDestinationMovingToCurrentLocationState) SetOnMapDestinationState::class.java
                else SetDestinationState::class.java

            state = stateMachine.buildState(
                State
                    .builder(nextStateClass)
                    .setPayload(payload)
            )
        } else if (state is MapMovingToSelectedOriginAddressSuggestionState) {
            // Once the camera reaches a suggestion outside the permitted areas, the pin screen
            // opens so the rider can place the point.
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
            state = stateMachine.buildState(
                State
                    .builder(SetOnMapDestinationState::class.java)
                    .setPayload(payload)
            )
        } else if (state is SetOriginAfterProposalState) {
            state = stateMachine.buildState(
                State.builder(SetOriginState::class.java)
                    .setPayload(payload)
                    .setReuseLastState(false)
            )
        } else if (state is SetDestinationAfterProposalState) {
            // Returning to destination selection after a proposal reloads the default destination
            // list.
            payload.destinationAddressesSuggestions =
                loadOriginSuggestions(true, getCorePayload(state))
            state = stateMachine.buildState(
                State.builder(SetDestinationState::class.java)
                    .setPayload(payload)
                    .setReuseLastState(false)
            )
        } else if (state is SetOnMapDestinationMovingToFavoriteMarkerState) {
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
            // After moving to the last known location, origin confirmation is shown unless the
            // setting skips it.
            val nextStateClass = if (!repositoriesContainer.settingsManager.shouldSkipOriginConfirmation()) {
                SetOriginState::class.java
            } else {
                SetDestinationState::class.java
            }
            state = stateMachine.buildState(
                State
                    .builder(nextStateClass)
                    .setPayload(payload)
                    .setReuseLastState(false)
            )
        }

        return state
    }

    @Suppress("UNCHECKED_CAST")
    override fun onClickInactiveManualSelectionOriginDialogButton(
        state: State<*>,
        event: ClickInactiveManualSelectionOriginDialogButtonEvent
    ): State<*> {
        // The inactive-service dialog returns to the saved manual-selection state if one exists,
        // otherwise to `SetOriginState` with its last payload.
        return getSavedManualSelectionState()?.run {
            buildState(State.builder(javaClass).setReuseLastState(true))
        } ?: run {
            stateMachine.buildState(State.builder(SetOriginState::class.java).setReuseLastState(true))
        }
    }

    override fun onPaymentMethodClicked(
        state: State<*>,
        event: PaymentMethodClickedEvent
    ): State<*> =
            PersonaChangeEventHandler(stateMachine, state, getIdleStatePayload(state))
                    .onPaymentMethodClicked(event)

    override fun onDestinationAddressPlaceDetailsRequestSent(
        state: State<*>,
        event: DestinationAddressPlaceDetailsRequestSentEvent
    ): State<*> {
        val payload: IdleStatePayload = getIdleStatePayload(state)
        // Only the destination details request state reacts. It shows the suggestion's name as the
        // destination, then opens origin editing if no origin exists and destination editing
        // otherwise.
        return when (state) {
            is RequestingDestinationAddressPlaceDetailsState -> {
                payload.corePayload.destinationAddress = AddressEntity(
                    (state.statePayload as EditIdleAddressStatePayload)
                            .selectedDestinationSuggestion!!.serializableFavorite.name)
                if (payload.corePayload.originAddress == null) {
                    buildState(EditOriginAddressState::class.java, payload)
                } else {
                    buildState(EditDestinationAddressState::class.java, payload)
                }
            }
            else -> state
        }
    }

    override fun onClickOriginSuggestion(state: State<*>, event: ClickOriginSuggestionEvent): State<*> {
        val payload = getEditAddressPayload(state)
        payload.selectedOriginSuggestion = event.payload
        val serializableFavorite = event.payload.serializableFavorite
        return when {
            // Both coordinates must be non-zero for the suggestion to be used directly. A latitude
            // of exactly 0.0 sends it through the place-details request below.
            serializableFavorite.latitude != 0.0 && serializableFavorite.longitude != 0.0 -> {
                val originLatLng = serializableFavorite.latLng
                val originGoogleLatLng: LatLng? = LatLngConverter.toGoogleLatLng(originLatLng)
                val manualSelectionPolyline: ManualSelectionPolygon? =
                        repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(originGoogleLatLng)
                payload.originManuallySelectedPolygon = manualSelectionPolyline
                payload.cameraZoomLevel = 17.0f
                payload.corePayload.isOriginManuallySelected = manualSelectionPolyline != null
                payload.isInZone = isLocationInZone(originLatLng.lat, originLatLng.lng)
                // Inside a manual-selection polygon, the polygon label becomes the address and the
                // map moves to it. The state is saved for the whitelist dialog's close button.
                if (manualSelectionPolyline != null) {
                    val label = manualSelectionPolyline.label
                    payload.originAddress = AddressEntity(label, label, label)
                    stateMachine.savePreviousState(CLICK_MANUAL_SELECTION_SAVED_STATE_KEY, state)
                    payload.setMarker(MarkerType.ORIGIN_MARKER, null)
                    payload.currentMapLocation = originLatLng
                    return buildState(State.builder(SetOnMapOriginMovingToManualSelectionState::class.java)
                            .setPayload(payload))
                }
                payload.originLatLng = originLatLng
                // Type 3 marks a POI favorite
                if (serializableFavorite.type == 3 && originGoogleLatLng != null) {
                    payload.originAddress = AddressEntity(
                        ObjectUtils.resolveOrElse({ getFavoriteName(serializableFavorite) }, serializableFavorite.desc))
                    RequestedPickupDropoffEvent.getFromAnalyticsContext().setPickupSelectionOption("from_list", "poi")
                    val boundValidationPoi: PoiEntity? =
                            PoiDataRepository.PoiBitmapFactory().getPoiEntity(originGoogleLatLng)
                    if (PoiUtils.isValid(boundValidationPoi)) {
                        payload.originPoiEntity = boundValidationPoi
                        return buildState(when (state) {
                            is SetOnMapInterface -> OriginOnMapPoiPublicTransportWithTimetableSelectedState::class.java
                            else -> OriginPoiPublicTransportWithTimetableSelectedState::class.java
                        }, payload)
                    }
                } else {
                    payload.originAddress = favoriteToAddressEntity(serializableFavorite)
                }
                val destinationLatLng = payload.destinationLatLng
                // A destination that is set and in the zone finishes the pair. The origin-first
                // flow then continues in `SetDestinationState`, and destination-first returns to
                // `SetOriginState`.
                if (payload.destinationAddress != null && destinationLatLng != null &&
                        isLocationInZone(destinationLatLng.lat, destinationLatLng.lng)) {
                    payload.corePayload.keyboardOpen = false
                    payload.isReadyForProposal = true
                    stateMachine.buildState(State.builder(
                        when (!repositoriesContainer.settingsManager.isDestinationFirst()) {
                            true -> SetDestinationState::class.java
                            else -> SetOriginState::class.java
                        }).setPayload(payload))
                } else {
                    // Without a usable destination, the permitted areas are refreshed first.
                    // `onUpdatedPermittedAreasAfterSelectedOriginAddressSuggestion` then opens
                    // destination editing.
                    stateMachine.buildState(
                        State.builder(UpdatePermittedAreasAfterSelectingOriginAddressSuggestionState::class.java)
                                .setPayload(state.payload))
                }
            }
            else -> {
                // Without coordinates the place details have to be requested first
                stateMachine.savePreviousState(CLICK_MANUAL_SELECTION_SAVED_STATE_KEY, state)
                // The state is saved before details are requested. `onAddressPlaceDetailsResponse`
                // removes it unless a polygon detour follows.
                stateMachine.buildState(
                    State.builder(RequestingOriginAddressPlaceDetailsState::class.java)
                            .setPayload(payload.apply {
                                originAddress = AddressEntity(serializableFavorite.name)
                            })
                            .setReuseLastState(false))
            }
        }
    }

    override fun onProfileSwitcherClicked(state: State<*>, event: ProfileSwitcherClickedEvent): State<*> {
        return PersonaChangeEventHandler(stateMachine, state, getIdleStatePayload(state))
                .onProfileSwitcherClicked(event)
    }

    override fun onClickOriginWhitelistSelected(state: State<*>, event: ClickOriginWhitelistSelectedEvent): State<*> {
        val origPayload = payloadOf(state)
        // The whitelist location becomes the origin. The pickup type sent to analytics is
        // "airport" for an airport polygon and "manual_selection" otherwise.
        applyManualSelectionOrigin(origPayload, event.payload)
        val manualSelectionPolygon: ManualSelectionPolygon? = repositoriesContainer.polygonsRepository
            .getManualSelectionPolygonByLocation(origPayload.originLatLng?.googleStyleLatLng)
        // Report the pickup type depending on whether the selected location is inside an airport polygon
        RequestedPickupDropoffEvent.getFromAnalyticsContext()
            .pickupTypeInType = (
                if (manualSelectionPolygon != null && manualSelectionPolygon.isAirport) "airport" else "manual_selection"
            )
        return buildDestinationSelectionState(origPayload, LatLngConverter.toMapLatLng(origPayload.originLatLng))
    }

    override fun onPickupDropoffBottomStateInit(state: State<*>, event: PickupDropoffBottomStateInitEvent): State<*> {
        val origPayload = payloadOf(state)
        // The sheet state is reset to 4, and the screen is rebuilt with `forceNotifyListeners` on
        // so the views redraw even though the class may not change.
        origPayload.bottomSheetState = 4
        val shouldReplaceFragments: Boolean = !repositoriesContainer.settingsManager.isDestinationFirst()
        // Take the map location from the preschedule payload when none is set
        if (origPayload.currentMapLocation == null && (state is PrescheduleState)) {
            val oldState = state.payload as PrescheduleStatePayload
            origPayload.currentMapLocation = oldState.currentMapLocation
        }
        return buildIdleStateForTransition(origPayload, shouldReplaceFragments, null, true)
    }

    override fun onCameraInZoneChanged(state: State<*>, event: CameraInZoneChangedEvent): State<*> {
        // Inside or outside the zone, the button text is cleared. Only `OutOfPermitted` carries
        // custom button text, and the other two only set the zone flag.
        if (event.payload is InZone) {
            val inZonePayload = payloadOf(state)
                .apply { outOfZoneText = null }
                .apply { isInZone = true }
            return stateMachine.buildState(State.builder(state.javaClass).setPayload(inZonePayload))
        } else if (event.payload is OutOfZone) {
            val outOfZonePayload = payloadOf(state)
                .apply { outOfZoneText = null }
                .apply { isInZone = false }
            return stateMachine.buildState(State.builder(state.javaClass).setPayload(outOfZonePayload))
        } else if (event.payload is OutOfPermitted) {
            val buttonText = (event.payload as OutOfPermitted).buttonText
            val cameraOutOfPermittedPayload = payloadOf(state)
                .apply { outOfZoneText = buttonText }
                .apply { isInZone = false }
            return stateMachine.buildState(State.builder(state.javaClass).setPayload(cameraOutOfPermittedPayload))
        }
        // Any other zone payload leaves the state as it is.
        return state
    }

    override fun onDestinationSuggestionsWithDetails(state: State<*>,
        event: DestinationSuggestionsWithDetailsEvent): State<*> {
        // Transition to SetDestinationState with the current payload
        val newState = stateMachine.buildState(
            State.builder(SetDestinationState::class.java)
                .setPayload(payloadOf(state))
                .setReuseLastState(false)
        )
        return newState
    }

    @Suppress("MagicNumber", "NestedBlockDepth")
    override fun onClickMapMarkerAnimationFinished(
        state: State<*>,
        event: ClickMapMarkerAnimationFinishedEvent
    ): State<*> {
        val originPoiPublicTransportClass = OriginOnMapPoiPublicTransportWithTimetableSelectedState::class.java
        val originPoiMarkerClass = OriginOnMapPoiMarkerSelectedState::class.java
        val payload = payloadOf(state)
        // Runs after the camera reaches a tapped marker. For POIs the target state depends on
        // whether the tap came from origin or destination selection and whether the POI is a
        // transport stop. For favorites the coordinates are committed, and any other marker type
        // changes nothing.
        return when (event.payload.markerType) {
            MapMarkerType.POI -> {
                event.payload.poi?.let {
                    val lastLocation = LatLngConverter.toViaLatLng(it.latLng)

                    when (state) {
                        is SetDestinationMovingToOriginPoiMarkerState -> {
                            payload.originPoiEntity = it
                            payload.originAddress = AddressEntity(it.shortDescription)
                            payload.currentMapLocation = lastLocation

                            RequestedPickupDropoffEvent
                                .getFromAnalyticsContext()
                                .setPickupSelectionOption("map", "poi")

                            when (state) {
                                !is SetOnMapInterface -> {
                                    if (PoiUtils.isOriginTransportPoi(it)) {
                                        buildState(
                                            clz = OriginPoiPublicTransportWithTimetableSelectedState::class.java,
                                            payload = payload
                                        )
                                    } else {
                                        buildState(clz = OriginPoiMarkerSelectedState::class.java, payload = payload)
                                    }
                                }
                                else -> {
                                    if (PoiUtils.isOriginTransportPoi(it)) {
                                        buildState(clz = originPoiPublicTransportClass, payload = payload)
                                    } else {
                                        buildState(clz = originPoiMarkerClass, payload = payload)
                                    }
                                }
                            }
                        }
                        is SetDestinationState -> {
                            payload.currentMapLocation = lastLocation
                            payload.destinationAddress = AddressEntity(it.shortDescription)

                            RequestedPickupDropoffEvent
                                .getFromAnalyticsContext()
                                .apply {
                                    setDropoffSelectionOption("map", "poi")
                                    pushToAnalyticsContext()
                                }

                            // Both transport and other-transport POIs open the timetable variant
                            // as the dropoff.
                            val isTransportPoi = PoiUtils.isTransportPoi(it)
                            val isOtherPoi = PoiUtils.isOtherTransportPoi(it)
                            payload.destinationAddress = AddressEntity(it.shortDescription)

                            when {
                                isTransportPoi || isOtherPoi -> {
                                    payload.destinationPoiEntity = event.payload.poi
                                    buildState(
                                        clz = if (state is SetOnMapInterface) {
                                            DestinationOnMapPoiPublicTransportWithTimetableSelectedState::class.java
                                        } else {
                                            DestinationPoiPublicTransportWithTimetableSelectedState::class.java
                                        },
                                        payload = payload
                                    )
                                }

                                else -> {
                                    payload.destinationPoiEntity = event.payload.poi
                                    buildState(
                                        clz = if (state is SetOnMapInterface) {
                                            DestinationOnMapPoiMarkerSelectedState::class.java
                                        } else {
                                            DestinationPoiMarkerSelectedState::class.java
                                        },
                                        payload = payload
                                    )
                                }
                            }
                        }
                        is SetOriginState -> {
                            RequestedPickupDropoffEvent
                                .getFromAnalyticsContext()
                                .apply {
                                    setPickupSelectionOption("map", "poi")
                                    pushToAnalyticsContext()
                                }

                            payload.originAddress = AddressEntity(it.shortDescription)

                            when {
                                // On the origin side, only POIs that `isOriginTransportPoi`
                                // accepts open the timetable. Other POIs also move the map to the
                                // POI.
                                PoiUtils.isOriginTransportPoi(it) -> {
                                    payload.originPoiEntity = event.payload.poi
                                    buildState(
                                        clz = when (state) {
                                            !is SetOnMapInterface -> OriginPoiPublicTransportWithTimetableSelectedState::class.java
                                            else -> originPoiPublicTransportClass
                                        },
                                        payload = payload
                                    )
                                }
                                else -> {
                                    payload.originPoiEntity = it
                                    payload.currentMapLocation = lastLocation

                                    buildState(
                                        clz = when (state) {
                                            !is SetOnMapInterface -> OriginPoiMarkerSelectedState::class.java
                                            else -> originPoiMarkerClass
                                        },
                                        payload = payload
                                    )
                                }
                            }
                        }
                        else -> state
                    }
                } ?: state
            }
            MapMarkerType.FAVORITE -> {
                when (state) {
                    is SetOriginMovingToFavoriteMarkerState -> {
                        // The `!!` requires favorite-marker events in this state to carry the
                        // favorite. Its coordinates then go through `buildOriginSelectionState`.
                        val favorite = event.payload.favorite!!
                        val favoriteLatLng = favorite.latLng
                        payload.originLatLng = favoriteLatLng
                        payload.originAddress = favoriteToAddressEntity(favorite)
                        trackFavoriteSelectedFromMap(favorite, state)
                        buildOriginSelectionState(state, payload, favoriteLatLng.googleStyleLatLng)
                    }

                    is SetOnMapDestinationMovingToFavoriteMarkerState -> {
                        val favorite = event.payload.favorite!!
                        val favoriteLatLng = favorite.latLng
                        trackFavoriteSelectedFromMap(favorite, state)
                        payload.destinationLatLng = favoriteLatLng
                        payload.destinationAddress = favoriteToAddressEntity(favorite)
                        // A favorite inside a manual-selection polygon runs
                        // `onClickSetDestination`, which requests that polygon's whitelist.
                        val polygon = repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(favoriteLatLng.googleStyleLatLng)
                        // Favorites inside a manual-selection area go through the regular set-destination handling
                        if (polygon != null) {
                            val clickSetDestinationEvent = Event
                                .Builder(ClickSetDestinationEvent::class.java)
                                .setPayload(favoriteLatLng)
                                .build() as ClickSetDestinationEvent

                            onClickSetDestination(state, clickSetDestinationEvent)
                        } else {
                            withDestination(state, null, favoriteLatLng).apply {
                                // Outside a polygon the favorite becomes the dropoff, and the
                                // payload is forced ready even on the pin screen, where
                                // `withDestination` would clear that flag.
                                isReadyForProposal = true
                            }.run {
                                stateMachine.buildState(
                                    State.builder(
                                        SetOnMapDestinationSelectedState::class.java
                                    ).setPayload(this)
                                )
                            }
                        }
                    }

                    is SetDestinationMovingToOriginFavoriteMarkerState -> {
                        // In these states a missing favorite only rebuilds the same screen without
                        // changing any address.
                        event.payload.favorite?.let { favorite ->
                            trackFavoriteSelectedFromMap(favorite, state)
                            payload.originLatLng = favorite.latLng
                            payload.originAddress = favoriteToAddressEntity(favorite)
                        }
                        stateMachine.buildState(State.builder(SetDestinationState::class.java).setPayload(payload))
                    }

                    is SetOriginState -> {
                        event.payload.favorite?.let { favorite ->
                            trackFavoriteSelectedFromMap(favorite, state)
                            payload.originLatLng = favorite.latLng
                            payload.originAddress = favoriteToAddressEntity(favorite)
                        }
                        stateMachine.buildState(State.builder(SetOriginState::class.java).setPayload(payload))
                    }

                    is SetDestinationState -> {
                        event.payload.favorite?.let { favorite ->
                            trackFavoriteSelectedFromMap(favorite, state)
                            payload.destinationLatLng = favorite.latLng
                            payload.destinationAddress = favoriteToAddressEntity(favorite)
                        }
                        stateMachine.buildState(State.builder(SetDestinationState::class.java).setPayload(payload))
                    }
                    else -> state
                }
            }
            else -> state
        }
    }

    override fun onClickDismissPoiSelectionAnimationFinished(state: State<*>, event: ClickDismissPoiSelectionAnimationFinishedEvent): State<*> {
        // Leaving a POI preview pops the map-marker state saved when the marker was tapped.
        val savedState = stateMachine.popSavedPreviousStateByKey("via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MAP_MARKER_SAVED_STATE_KEY")

        return if (null != savedState) {
            // rebuild the saved state from the current payload, restoring the saved origin data
            if (savedState.payload is IdleStatePayload) {
                val savedClass = savedState::class.java
                val newPayload = payloadOf(state)
                newPayload.originLatLng = (savedState.payload as? IdleStatePayload)?.originLatLng ?: null
                newPayload.originAddress = (savedState.payload as? IdleStatePayload)?.originAddress ?: null
                newPayload.originFavorite = (savedState.payload as? IdleStatePayload)?.originFavorite ?: null
                newPayload.originPoiEntity = (savedState.payload as? IdleStatePayload)?.originPoiEntity ?: null
                (savedState.payload as? IdleStatePayload)?.originManuallySelectedPolygon?.let {
                    newPayload.originManuallySelectedPolygon = it
                }
                buildState(savedClass, newPayload, false)
            } else {
                // the saved payload is not an IdleStatePayload - just transition
                buildState(savedState::class.java, true)
            }
        } else {
            // Without a saved state, the four plain POI preview states return to the set state of
            // the end selected first. Any other state stays as it is.
            if (state is OriginPoiMarkerSelectedState ||
                state is OriginOnMapPoiMarkerSelectedState ||
                state is DestinationPoiMarkerSelectedState ||
                state is DestinationOnMapPoiMarkerSelectedState
            ) {
                val newState =
                    if (!repositoriesContainer.settingsManager.isDestinationFirst()) SetOriginState::class.java
                    else SetDestinationState::class.java

                stateMachine.buildState(State.builder(newState).setReuseLastState(true))
            } else state
        }
    }

    override fun onClickMapMarkerAnimationCanceled(state: State<*>, event: ClickMapMarkerAnimationCanceledEvent): State<*> {
        // transition to the same state
        return stateMachine.buildState(State.builder(state::class.java).setReuseLastState(true))
    }

    override fun onActivePersonaChanged(state: State<*>, event: OnActivePersonaChangedEvent): State<*> {
        // mark the active persona as changed and rebuild the current state
        return buildState(state::class.java, payloadOf(state).apply {
            // The flag tells listeners that the persona changed, and the same state class is
            // rebuilt with it set.
            isActivePersonaChanged = true
        })
    }

    override fun onClickSetOrigin(state: State<*>, event: ClickSetOriginEvent): State<*> {
        val stateChangePayload = payloadOf(state)
        // the current map location GLatLng
        val currentMapLocation: LatLng = event.payload!!.currentMapLocation.googleStyleLatLng

        // set the current map location as the Origin latlng in payload
        stateChangePayload.originLatLng = LatLngConverter.fromGoogleLatLng(currentMapLocation)

        return buildOriginSelectionState(state, stateChangePayload, currentMapLocation)
    }

    override fun onClickIdleEnableLocationServicesDialogPositive(
        state: State<*>,
        event: ClickIdleEnableLocationServicesDialogPositiveEvent
    ): State<*> {
        // Both answers to the location-services dialog return to the state before it. Opening the
        // settings is left to the views.
        return stateMachine.previousState
    }

    override fun onClickDestinationWhitelistSelected(state: State<*>, event: ClickDestinationWhitelistSelectedEvent): State<*> {
        // A destination whitelist choice becomes the dropoff through `withDestination`, which
        // names it after the polygon and the location.
        return buildState(State.builder(SetDestinationState::class.java).setPayload(withDestination(state, event.payload, null)))
    }

    override fun onClickNegativeWavConfirmation(state: State<*>, event: ClickNegativeWavConfirmationEvent): State<*> {
        // Declining the WAV change returns to the state saved when the toolbar button was pressed,
        // and removes it from the store.
        val saved = stateMachine.popSavedPreviousStateByKey("via.rider.statemachine.eventhandlers.IdleEventHandler.WAV_TOGGLE_SAVED_STATE_KEY")

        return if (null != saved) {
            buildState(saved::class.java, saved.payload)
        } else {
            buildState(WavToggleConfirmationDialogState::class.java, payloadOf(state))
        }
    }

    override fun onClickInactiveManualSelectionDestinationDialogButton(state: State<*>, event: ClickInactiveManualSelectionDestinationDialogButtonEvent): State<*> {
        // The inactive destination dialog returns to the saved manual-selection state or, if none,
        // to `SetDestinationState` with its last payload.
        val stateObj = popSavedManualSelectionState()

        return if (stateObj != null) {
            buildState(State.builder(stateObj::class.java).setReuseLastState(true))
        } else {
            stateMachine.buildState(State.builder(SetDestinationState::class.java).setReuseLastState(true))
        }
    }

    override fun onClickCloseLineDetails(state: State<*>, event: ClickCloseLineDetailsEvent): State<*> {
        // Closing line details returns to the timetable state saved by `onClickShowLineDetails`.
        // Otherwise `resetPickup` chooses the state.
        val persisted = stateMachine.popSavedPreviousStateByKey("via.rider.statemachine.eventhandlers.IdleEventHandler.PUBLIC_TRANSPORTATION_TIMETABLE_STATE_KEY")

        return if (persisted != null) {
            buildState(persisted::class.java, true)
        } else {
            resetPickup(state)
        }
    }

    override fun onClickMapMarker(state: State<*>, event: ClickMapMarkerEvent): State<*> {
        var payload = payloadOf(state)

        // The state is saved before any branch, so the dismiss handler can always pop it, even
        // when the tap leaves the state unchanged.
        stateMachine.savePreviousState("via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MAP_MARKER_SAVED_STATE_KEY", state)

        val nextState: State<*>
        val markerType = event.getPayload().markerType
        when (markerType) {
            MapMarkerType.POI, MapMarkerType.MERGED_POI -> {
                if (state is SetOriginState) {
                    RequestedPickupDropoffEvent.getFromAnalyticsContext().setSelectionOption("map")
                    val poiLatLng = LatLngConverter.toViaLatLng(event.payload.marker!!.getPosition())
                    val polygon = repositoriesContainer.getPolygonsRepository().getManualSelectionPolygonByLocation(LatLngConverter.toGoogleLatLng(poiLatLng))
                    val riderConfiguration = RepositoriesContainer.getInstance().getRiderConfigurationRepository().getAppConfigurationMap()
                    // With no configuration the line-details mode counts as off, so a POI inside a
                    // polygon goes to manual selection.
                    val isInLinePolygonSelectionMode = if (riderConfiguration == null) false else riderConfiguration.shouldShowPublicTransportLineDetails()
                    // A POI inside a manual-selection polygon, outside line-details mode, moves
                    // the map to the polygon as the origin. Otherwise the map moves to the POI
                    // itself.
                    if (polygon != null && !isInLinePolygonSelectionMode) {
                        payload = payloadOf(state)
                        payload.originManuallySelectedPolygon = polygon
                        payload.cameraZoomLevel = 17.0f
                        payload.corePayload.isOriginManuallySelected = true
                        payload.isInZone = isLocationInZone(poiLatLng.lat, poiLatLng.lng)
                        payload.originAddress = AddressEntity(polygon.getLabel(), polygon.getLabel(), polygon.getLabel())
                        payload.currentMapLocation = poiLatLng
                        nextState = buildState(State.builder(SetOnMapOriginMovingToManualSelectionState::class.java)
                                .setPayload(payload)
                        )
                    } else {
                        payload.currentMapLocation = LatLngConverter.fromGoogleLatLng(event.payload.marker!!.getPosition())
                        payload.originPoiEntity = event.payload.poi
                        payload.cameraZoomLevel = 17.0f
                        // The on-map moving variant is chosen when the previous state was a pin
                        // screen.
                        val nextPayloadClass: Class<out State<*>> = if (stateMachine.getPreviousState() is SetOnMapInterface)
                                SetOnMapOriginMovingToPoiMarkerState::class.java
                        else
                                SetOriginMovingToPoiMarkerState::class.java
                        nextState = stateMachine.buildState(State.builder(nextPayloadClass)
                                .setPayload(payload)
                        )
                    }
                } else if (state is SetDestinationState) {
                    val poiLatLng = LatLngConverter.toViaLatLng(event.payload.marker!!.getPosition())
                    val polygon = repositoriesContainer.getPolygonsRepository().getManualSelectionPolygonByLocation(event.payload.marker!!.getPosition())
                    if (polygon != null) {
                        payload = payloadOf(state)
                        payload.cameraZoomLevel = 17.0f
                        payload.currentMapLocation = poiLatLng
                        val nextPayloadClass: Class<out State<*>>
                        // With this setting on, a marker tapped while choosing the destination sets the origin instead
                        if (repositoriesContainer.getSettingsManager().isSetOriginOnDestinationScreenEnabled() &&
                                state !is SetOnMapInterface) {
                            payload.originManuallySelectedPolygon = polygon
                            payload.corePayload.isOriginManuallySelected = true
                            payload.isInZone = isLocationInZone(poiLatLng.lat, poiLatLng.lng)
                            payload.originAddress = AddressEntity(polygon.getLabel(), polygon.getLabel(), polygon.getLabel())
                            nextPayloadClass = SetOnMapDestinationMovingToOriginManualSelectionState::class.java
                        } else {
                            payload.destinationManuallySelectedPolygon = polygon
                            payload.corePayload.isDestinationManuallySelected = true
                            payload.destinationAddress = AddressEntity(polygon.getLabel(), polygon.getLabel(), polygon.getLabel())
                            payload.setMarker(MarkerType.DESTINATION_MARKER, null)

                            // A destination polygon tap is also saved under the manual-selection
                            // key, so the whitelist dialog's close button can return here.
                            stateMachine.savePreviousState("via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY", state)
                            nextPayloadClass = SetOnMapDestinationMovingToManualSelectionState::class.java
                        }
                        nextState = buildState(State.builder(nextPayloadClass)
                                .setPayload(payload)
                        )
                    } else {
                        payload.cameraZoomLevel = 17.0f
                        payload.currentMapLocation = LatLngConverter.fromGoogleLatLng(event.payload.marker!!.getPosition())
                        val nextPayloadClass: Class<out State<*>>
                        // For POIs outside any polygon, set-origin-on-destination makes the POI
                        // the origin target. Otherwise it is the dropoff target.
                        if (repositoriesContainer.getSettingsManager().isSetOriginOnDestinationScreenEnabled() &&
                                state !is SetOnMapInterface) {
                            payload.originPoiEntity = event.payload.poi
                            nextPayloadClass = SetDestinationMovingToOriginPoiMarkerState::class.java
                        } else {
                            payload.destinationPoiEntity = event.payload.poi
                            nextPayloadClass = if (stateMachine.getPreviousState() is SetOnMapInterface)
                                    SetOnMapDestinationMovingToPoiMarkerState::class.java
                            else
                                    SetDestinationMovingToPoiMarkerState::class.java
                        }
                        nextState = stateMachine.buildState(State.builder(nextPayloadClass)
                                .setPayload(payload)
                        )
                    }
                } else {
                    nextState = stateMachine.buildState(State.builder(state.javaClass).setReuseLastState(true))
                }
            }
            MapMarkerType.FAVORITE -> {
                val favorite = event.payload.favorite
                // A favorite tap only moves the camera here. The favorite is stored as the origin
                // or destination favorite, and `onClickMapMarkerAnimationFinished` commits it.
                if (state is SetOriginState) {
                    payload.cameraZoomLevel = 17.0f
                    payload.currentMapLocation = LatLngConverter.fromGoogleLatLng(event.payload.marker!!.getPosition())
                    payload.originFavorite = favorite
                    val nextPayloadClass: Class<out State<*>> = if (stateMachine.getPreviousState() is SetOnMapInterface)
                            SetOnMapOriginMovingToFavoriteMarkerState::class.java
                    else
                            SetOriginMovingToFavoriteMarkerState::class.java
                    nextState = stateMachine.buildState(State.builder(nextPayloadClass)
                            .setPayload(payload)
                    )
                } else if (state is SetDestinationState) {
                    var nextPayloadClass: Class<out State<*>> = if (stateMachine.getPreviousState() is SetOnMapInterface)
                            SetOnMapDestinationMovingToFavoriteMarkerState::class.java
                    else
                            SetDestinationMovingToFavoriteMarkerState::class.java
                    payload.cameraZoomLevel = 17.0f
                    payload.currentMapLocation = LatLngConverter.fromGoogleLatLng(event.payload.marker!!.getPosition())
                    // On the destination screen, set-origin-on-destination turns the favorite tap
                    // into an origin pick.
                    if (repositoriesContainer.getSettingsManager().isSetOriginOnDestinationScreenEnabled() &&
                            state !is SetOnMapInterface) {
                        payload.originFavorite = favorite
                        nextPayloadClass = SetDestinationMovingToOriginFavoriteMarkerState::class.java
                    } else {
                        payload.destinationFavorite = favorite
                    }
                    nextState = stateMachine.buildState(State.builder(nextPayloadClass)
                            .setPayload(payload)
                    )
                } else {
                    // Favorite taps outside the two set states rebuild the same state with
                    // reuse-last-state.
                    nextState = stateMachine.buildState(State.builder(state.javaClass).setReuseLastState(true))
                }
            }
            else -> {
                nextState = stateMachine.buildState(State.builder(state.javaClass).setReuseLastState(true))
            }
        }
        return nextState
    }

    // Once origin suggestions with details arrive, the flow returns to `SetOriginState` without
    // reusing its last instance.
    override fun onOriginSuggestionsWithDetails(state: State<*>, event: OriginSuggestionsWithDetailsEvent): State<*> = stateMachine.buildState(
        State.builder(SetOriginState::class.java)
            .setPayload(getIdleStatePayload(state))
            .setReuseLastState(false))

    override fun onManualSelectionDestinationResponse(
            state: State<*>,
            event: ManualSelectionDestinationResponseEvent
    ): State<*> {
        val payload = getIdleStatePayload(state)
        val whitelistResponse = event.payload

        // An inactive dropoff service shows a dialog with the server's header and body and commits
        // nothing.
        if (!whitelistResponse.isServiceActive) {
            payload.manualSelectionInactiveDialogDetails =
                    ManualSelectionDialogDetails(
                            whitelistResponse.serviceInactiveErrorHeader,
                            whitelistResponse.serviceInactiveErrorBody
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
            val destinationLocation = if (!ListUtils.isEmpty(locations)) locations[0] else null
            // The flow returns to the set state of the end selected first, and the chosen location
            // or none is committed as the destination.
            return buildState(State.builder(if (repositoriesContainer.getSettingsManager().isDestinationFirst()) {
                SetDestinationState::class.java
            } else {
                SetOriginState::class.java
            }).setPayload(withDestination(state, destinationLocation, null)))
        } else {
            payload.whitelistResponse = event.payload
            return stateMachine.buildState(
                    State.builder(ShowManualSelectionDestinationState::class.java)
                            .setPayload(payload)
            )
        }
    }

    override fun onClickIdleAddPassenger(state: State<*>, event: ClickIdleAddPassengerEvent): State<*> {
        val payload = getIdleStatePayload(state)
        // With plus-one types on, the add button opens the selector instead of changing the count.
        return if (repositoriesContainer.getFeatureToggleRepository().isPlusOneTypesEnabled) {
            stateMachine.buildState(State.builder(IdleChangePlusOneTypesState::class.java).setPayload(payload))
        } else {
            val prevPassengersCount = payload.passengersCount
            // The count stops at the feature toggle's maximum. With a maximum of 4, 3 becomes 4
            // and is logged, while 4 stays unchanged.
            if (prevPassengersCount < repositoriesContainer.getFeatureToggleRepository().maxAllowedPassengersCount) {
                val updatedPassengersCount = prevPassengersCount + 1
                payload.passengersCount = updatedPassengersCount
                logPassengerCountUpdate(updatedPassengersCount, prevPassengersCount)
                return stateMachine.buildState(State.builder(state.javaClass).setPayload(payload).setReuseLastState(false))
            } else {
                state
            }
        }
    }

    // A cancelled camera move still stores the camera target. Only the move that follows map
    // readiness and the listed origin and destination moves change state; the others are returned
    // unchanged.
    override fun onMapMoveCanceled(state: State<*>, event: MapMoveCanceledEvent): State<*> {
        var destinationClass: Class<out State<*>> =
                SetOriginState::class.java
        val updatedLocation =
                via.rider.frontend.entity.location.LatLng((event.payload as
                        CameraPosition).target.latitude, (event.payload as CameraPosition).target.longitude)
        val payload = getIdleStatePayload(state)
        payload.currentMapLocation = updatedLocation

        // The move that follows map readiness fixes the origin at the camera target, even when it
        // was cancelled.
        if (state.javaClass == DestinationMapReadyAndMovingState::class.java) {
            payload.originLatLng = updatedLocation
            if (repositoriesContainer.getSettingsManager().isDestinationFirst()) {
                destinationClass =
                        SetDestinationState::class.java
            }
        } else if (ObjectUtils.isInstanceOfAny(
                        state,
                        SetOriginMapMovingState::class.java,
                        MovingToPreviousOriginLocationState::class.java,
                        SetDestinationMapMovingState::class.java
                )) {
            if (repositoriesContainer.getSettingsManager().isDestinationFirst()) {
                destinationClass =
                        SetDestinationState::class.java
            }
        } else {
            return state
        }

        // The next state is `SetOriginState`, or `SetDestinationState` in destination-first mode,
        // and is built without reusing its last instance.
        return stateMachine.buildState(State.builder(destinationClass).setReuseLastState(false).setPayload(payload))
    }

    override fun onMapMoveStarted(state: State<*>, event: MapMoveStartedEvent): State<*> {

        val updatedLocation =
                via.rider.frontend.entity.location.LatLng((event.payload as
                        CameraPosition).target.latitude, (event.payload as CameraPosition).target.longitude)
        val payload = getIdleStatePayload(state)
        payload.currentMapLocation = updatedLocation

        val nextState: State<*>

        // A move that starts while waiting for the previous-origin move keeps that waiting state,
        // with the new camera position stored.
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
            nextState = stateMachine.state
        }

        return nextState
    }

    override fun onUpdatedPermittedAreasAfterSelectedOriginAddressSuggestion(state: State<*>, event: UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent): State<*> {
        val payload = getEditAddressPayload(state)
        // After the permitted areas are refreshed for a chosen origin, destination editing opens
        // with the keyboard up and the default destination list.
        payload.corePayload.keyboardOpen = true
        payload.destinationAddressesSuggestions = loadOriginSuggestions(true, getCorePayload(state))
        return stateMachine.buildState(State.builder(EditDestinationAddressState::class.java)
                .setPayload(payload))
    }

    override fun onClickIdleEnableLocationServicesDialogNegative(state: State<*>, event: ClickIdleEnableLocationServicesDialogNegativeEvent) = stateMachine.previousState

    override fun onResetDestination(state: State<*>, event: ResetDestinationEvent): State<*> {
        val payload = getIdleStatePayload(state)

        // Resetting the destination starts a new measured flow: old proposal analytics are cleared
        // and a new start time is pushed.
        AnalyticsContext.getInstance().clearAllForAnalyticsLog(GetProposalResponseAnalytics::class.java)
        RequestedPickupDropoffEvent.getFromAnalyticsContext().apply {
            flowStartTs = System.currentTimeMillis()
            pushToAnalyticsContext()
        }

        return stateMachine.buildState(State.builder(SetDestinationState::class.java)
                .setReuseLastState(true)
                .setPayload(payload))
    }

    override fun onPlusOneTypesLoadingInTheBackground(state: State<*>, event: PlusOneTypesLoadingInTheBackgroundEvent): State<*> {
        val payload = getIdleStatePayload(state)
        // The loading flag is set, and the same idle state class is rebuilt so the views can show
        // loading.
        payload.isPlusOneTypesLoadingInTheBackground = true
        return buildState((state.javaClass as Class<out IdleState<*>>), payload)
    }

    override fun onUpdatedPermittedAreasInEditOriginAddress(state: State<*>, event: UpdatedPermittedAreasInEditOriginAddressEvent): State<*> {
        // The destination editor from history is brought up to date with the current origin, map,
        // sheet, keyboard and passenger data.
        val historyState = stateMachine.getStateInHistoryByClassType(EditDestinationAddressState::class.java)
        val idleStatePayload = getIdleStatePayload(state)
        // Reuse the destination edit state from history when there is one, updating its payload in place
        return historyState?.apply {
            (payload as EditIdleAddressStatePayload).apply {
                corePayload.keyboardOpen = true
                corePayload.bottomSheetState = idleStatePayload.bottomSheetState
                currentMapLocation = idleStatePayload.currentMapLocation
                originAddress = idleStatePayload.originAddress
                originLatLng = idleStatePayload.originLatLng
                passengersCount = idleStatePayload.passengersCount
                plusOneTypesItemsCount = idleStatePayload.plusOneTypesItemsCount
                // The reused list is reloaded only when it is empty or no text was typed, so a
                // query in progress keeps its results.
                if (ListUtils.isEmpty(destinationAddressesSuggestions) || TextUtils.isEmpty(destinationAddressInputText)) {
                    destinationAddressesSuggestions = loadOriginSuggestions(true, getCorePayload(state))
                }
            }
        } ?: let {
            // With no editor in history, a new destination editor is built with the keyboard open
            // and the default list.
            idleStatePayload.keyboardOpen = true
            val editPayload = EditIdleAddressStatePayload(idleStatePayload).apply {
                destinationAddressesSuggestions = loadOriginSuggestions(true, getCorePayload(state))
            }
            stateMachine.buildState(State.builder(EditDestinationAddressState::class.java)
                    .setPayload(editPayload))
        }
    }

    override fun onClickSwapOriginAndDestination(state: State<*>, event: ClickSwapOriginAndDestinationEvent): State<*> {
        // Every origin field is copied before any is overwritten, so each pair swaps without
        // losing a value.
        val payload = getEditAddressPayload(state)
        // Which swap animation runs depends on which editor started it.
        // `onClickSwapOriginAndDestinationFinished` then switches to the other editor.
        val buildStateClass = (if (state is EditOriginAddressState) SwapOriginToDestinationState::class.java else SwapDestinationToOriginState::class.java)
        val firstOriginAddress = payload.originAddress
        val firstOriginAddressInputText = payload.originAddressInputText
        val firstOriginCurrentSuggestion = payload.selectedOriginSuggestion
        val firstOriginAddressesSuggestion = payload.originAddressesSuggestions
        val firstOriginLatLng = payload.originLatLng
        val firstOriginMarker = payload.getMarker(MarkerType.ORIGIN_MARKER)

        payload.originAddress = payload.destinationAddress
        payload.destinationAddress = firstOriginAddress

        payload.originAddressInputText = payload.destinationAddressInputText
        payload.destinationAddressInputText = firstOriginAddressInputText

        payload.selectedOriginSuggestion = payload.selectedDestinationSuggestion
        payload.selectedDestinationSuggestion = firstOriginCurrentSuggestion

        payload.originAddressesSuggestions = payload.destinationAddressesSuggestions
        payload.destinationAddressesSuggestions = firstOriginAddressesSuggestion

        payload.originLatLng = payload.destinationLatLng
        payload.destinationLatLng = firstOriginLatLng

        // The markers are swapped too, so the map matches the swapped addresses.
        payload.setMarker(MarkerType.ORIGIN_MARKER, payload.getMarker(MarkerType.DESTINATION_MARKER))
        payload.setMarker(MarkerType.DESTINATION_MARKER, firstOriginMarker)

        return stateMachine.buildState(State.builder(buildStateClass)
                .setPayload(payload))
    }

    override fun onAddOriginToFavoriteAddressPlaceDetailsResponse(state: State<*>, event: AddOriginToFavoriteAddressPlaceDetailsResponseEvent): State<*> {
        // Get Payload
        val payload =  getEditAddressPayload(state)

        // Handle the place details response
        val description = event.payload?.serializableFavorite?.desc
        // The origin suggestion whose description matches the new favorite is flagged, and origin
        // editing resumes.
        markSuggestionAddedToFavorite(description, payload.originAddressesSuggestions.orEmpty())

        // Change states
        return stateMachine.buildState(State.builder(EditOriginAddressState::class.java)
                .setPayload(payload))
    }

    override fun onOriginAddressResponse(state: State<*>, event: OriginAddressResponseEvent): State<*> {
        val payload = getIdleStatePayload(state)
        // The entity is used when there is one, otherwise an address entity is built from the raw
        // address.
        val originAddress = event.payload.entity ?: AddressEntity(event.payload.address)
        payload.originAddress = originAddress
        // Idle states are rebuilt with the new origin address. Other states are rebuilt with their
        // own payload and reuse-last-state.
        return if (state is IdleState) {
            stateMachine.buildState(State.builder(state.javaClass)
                    .setPayload(payload)
                    .setReuseLastState(false))
        } else {
            stateMachine.buildState(State.builder(state.javaClass)
                    .setPayload(state.payload)
                    .setReuseLastState(true))
        }
    }

    override fun onMapMoveToDropoffSuggestionFinished(
            state: State<*>,
            event: MapMoveToDropoffSuggestionFinishedEvent
    ): State<*> {
        val cameraPosition: CameraPosition = event.payload!!
        val currentCameraLocation = via.rider.frontend.entity.location.LatLng(
                cameraPosition.target.latitude,
                cameraPosition.target.longitude
        )

        val idleStatePayload = payloadOf(state)

        idleStatePayload.currentMapLocation = currentCameraLocation
        idleStatePayload.cameraZoomLevel = cameraPosition.zoom
        // The camera target becomes the destination, and its polygon is stored, null outside any
        // polygon.
        idleStatePayload.destinationLatLng = currentCameraLocation

        val destinationPolygon: ManualSelectionPolygon? = repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(currentCameraLocation.googleStyleLatLng)
        idleStatePayload.corePayload.destinationManuallySelectedPolygon = destinationPolygon

        // Outside a polygon, the flow goes to `SetDestinationState` with the target committed
        // through `withDestination`.
        if (destinationPolygon == null) {
            return stateMachine.buildState(State.builder(SetDestinationState::class.java)
                    .setPayload(withDestination(state, null, LatLngConverter.fromGoogleLatLng(cameraPosition.target))))
        }
        // Inside a polygon, its label becomes the address and its whitelist is requested, through
        // the on-map variant when the previous state was a pin screen.
        idleStatePayload.destinationAddress = AddressEntity(destinationPolygon.label, destinationPolygon.label, destinationPolygon.label)
        return stateMachine.buildState(State.builder(getManualSelectionDestinationStateClass())
                .setPayload(idleStatePayload))
    }

    override fun onClickIdleLocationButtonWithGpsTurnedOff(
        state: State<*>,
        event: ClickIdleLocationButtonWithGpsTurnedOffEvent
    ): State<*> {
        val idleStatePayload = payloadOf(state)
        val dialogBuilder = AlertDialogPayload.Builder()
        // The location prompt is not cancelable. Both buttons are handled by the
        // enable-location-services dialog handlers.
        dialogBuilder.setMessage(R.string.please_enable_location)
        dialogBuilder.setPositiveButton(R.string.open_location_settings)
        dialogBuilder.setNegativeButton(R.string.cancel)
        dialogBuilder.setCancelable(false)
        idleStatePayload.alertDialogPayload = dialogBuilder.build()
        return stateMachine.buildState(State.builder(IdleEnableLocationServicesDialogState::class.java)
                .setPayload(idleStatePayload))
    }

    override fun onClickSetDestination(
            state: State<*>,
            event: ClickSetDestinationEvent
    ): State<*> {
        val statePayload = payloadOf(state)
        // The event's coordinates become the destination before the polygon lookup, so both
        // branches work on them.
        statePayload.destinationLatLng = event.payload
        val destinationPolygon: ManualSelectionPolygon? = repositoriesContainer.polygonsRepository
                .getManualSelectionPolygonByLocation(event.payload?.googleStyleLatLng)

        val currentRequested = RequestedPickupDropoffEvent.getFromAnalyticsContext()

        // A point inside a manual-selection polygon requests its whitelist. The dropoff type is
        // sent to analytics as "airport" or "manual_selection".
        if (destinationPolygon != null) {

            /// If coming from non-map moving states save state so we can go back to it
            if (state !is MapMovingStateInterface) {
                stateMachine.savePreviousState("via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY", state)
            }
            statePayload.currentMapLocation = statePayload.destinationLatLng
            statePayload.destinationManuallySelectedPolygon = destinationPolygon
            currentRequested.destinationPolygon = destinationPolygon
            currentRequested.dropoffTypeInType = (if (destinationPolygon.isAirport) "airport" else "manual_selection")
            currentRequested.pushToAnalyticsContext()
            return stateMachine.buildState(State.builder(getManualSelectionDestinationStateClass())
                    .setPayload(statePayload))
        } else {
            val handler = this
            // Outside manual selection, the general polygon at the point is resolved and pushed to
            // analytics, with a failed lookup recorded as null.
            currentRequested.originPolygon = (ObjectUtils.resolveOrNull { resolveDestinationPolygon(handler, event) })
            currentRequested.pushToAnalyticsContext()
            // `withDestination` gives the same payload object for idle states. With an origin
            // already known, the pin screen confirms the destination, otherwise origin editing
            // opens.
            if (withDestination(state, null, event.payload).originAddress != null) {
                // Origin address already defined
                return buildState(SetOnMapDestinationSelectedState::class.java, withDestination(state, null, event.payload)) as IdleState<*>
            } else {
                return buildState(EditOriginAddressState::class.java, withDestination(state, null, event.payload)) as IdleState<*>
            }
        }
    }

    override fun onShowOriginManualSelectionBeforeProposal(
            state: State<*>,
            event: ShowOriginManualSelectionBeforeProposalEvent
    ): State<*> {
        val statePayload = payloadOf(state)

        // The polygon at the current origin is looked up again, and the proposal is blocked until
        // the rider picks a whitelist location.
        statePayload.originManuallySelectedPolygon = repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(statePayload.originLatLng?.googleStyleLatLng)
        statePayload.setMarker(MarkerType.ORIGIN_MARKER, null)
        statePayload.isReadyForProposal = false
        statePayload.currentMapLocation = statePayload.originLatLng
        /// If coming from non-map moving states save state so we can go back to it
        if (state !is MapMovingStateInterface) {
            // Only settled states are saved, so the close and inactive-dialog buttons never return
            // to a camera animation.
            stateMachine.savePreviousState("via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY", state)
        }
        return stateMachine.buildState(State.builder(getManualSelectionOriginStateClass())
                .setPayload(statePayload))
    }

    override fun onClickIdleCurrentLocationButton(state: State<*>, event: ClickIdleCurrentLocationButtonEvent): State<*> {
        var nextStateClass: Class<out State<*>>? = null
        val requestedPickupDropoffEvent = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        // The on-map check sits inside the `SetOriginState` branch, so pin screens of that type
        // get their own moving state.
        if (state is SetOriginState) {
            requestedPickupDropoffEvent.setPickupSelectionOption("map", "current location")
            nextStateClass =
                if (state is SetOnMapOriginState) SetOnMapOriginMovingToCurrentLocationState::class.java
                else SetOriginMovingToCurrentLocationState::class.java
        } else if (state is SetDestinationState) {
            // In destination-first mode the plain destination screen uses the current location for
            // the origin, and analytics record it as a pickup choice.
            if (repositoriesContainer.settingsManager.isDestinationFirst() && state !is SetOnMapDestinationState) {
                // when in SetDestinationState this is actually selecting Origin.
                nextStateClass = SetDestinationMovingToOriginCurrentLocationState::class.java
                requestedPickupDropoffEvent.setPickupSelectionOption(
                    "map",
                    "current location")
            } else if (state is SetOnMapDestinationState) {
                nextStateClass = SetOnMapDestinationMovingToCurrentLocationState::class.java
                requestedPickupDropoffEvent.setDropoffSelectionOption("map",
                    "current location")
            } else {
                nextStateClass = SetDestinationMovingToCurrentLocationState::class.java
                requestedPickupDropoffEvent.setDropoffSelectionOption("map",
                    "current location")
            }
        }
        // Any state other than the two set screens and their subtypes is rejected with
        // `IllegalEventInStateException`.
        if (nextStateClass == null) {
            throw IllegalEventInStateException(state, event, "Expected to be in SetOriginState or SetDestinationState")
        }
        val statePayload = state.statePayload as IdleStatePayload
        statePayload.currentMapLocation = event.payload
        return stateMachine.buildState(State.builder(nextStateClass)
            .setPayload(statePayload))
    }

    // Adapted for the merged class: pieces written against BaseEventHandler called these two
    // members, which BaseLegacyEventHandler does not have. They delegate to the helpers the
    // pieces already carry (toIdleStatePayload in the companion, popSavedManualSelectionState).
    private fun getIdleStatePayload(state: State<*>): IdleStatePayload = toIdleStatePayload(state)

    // This pops the entry, so each call consumes the saved manual-selection or map-marker state it
    // returns.
    private fun getSavedManualSelectionState(): State<*>? = popSavedManualSelectionState()

    // Holds the saved-state keys, the logger, and the payload helpers that build
    // `IdleStatePayload` objects from any state.
    companion object {
        private val logger = ViaLogger.getLogger(IdleEventHandler::class.java)

        // Looks up the polygon at the event's coordinates, passing true to `getPolygonByLocation`,
        // and is used only for analytics.
        private fun resolveDestinationPolygon(handler: IdleEventHandler, event: ClickSetDestinationEvent): ManualSelectionPolygon? {
            return handler.repositoriesContainer.getPolygonsRepository().getPolygonByLocation(LatLngConverter.toLatLng(event.payload), true)
        }

        private fun findOriginPolygon(handler: IdleEventHandler, originLoc: LatLng): ManualSelectionPolygon? {
            return handler.repositoriesContainer.getPolygonsRepository().getPolygonByLocation(originLoc, true)
        }

        // Compares names ignoring case, with a null name sorted as the empty string. For example,
        // "gym" sorts before "Home".
        private fun compareFavoritesByName(favorite: SerializableFavorite, favorite1: SerializableFavorite): Int {
            val name = favorite.name
            val name1 = favorite1.name
            return name.orEmpty().compareTo(name1.orEmpty(), ignoreCase = true)
        }

        // If the user goes into WAV prompt state, we need to remember which state we were prior to changing
        const val WAV_TOGGLE_SAVED_STATE_KEY =
            "via.rider.statemachine.eventhandlers.IdleEventHandler.WAV_TOGGLE_SAVED_STATE_KEY"

        // Saved before a manual-selection or place-details detour and removed again by
        // `popSavedManualSelectionState` or by `onAddressPlaceDetailsResponse`.
        const val CLICK_MANUAL_SELECTION_SAVED_STATE_KEY =
            "via.rider.statemachine.eventhandlers.IdleEventHandler.CLICK_MANUAL_SELECTION_SAVED_STATE_KEY"

        // Throws `IllegalArgumentException` when the payload is null or not an `IdleStatePayload`.
        // Handlers that call it accept only idle payloads.
        private fun payloadOf(state: State<*>): IdleStatePayload =
            (state.payload as? IdleStatePayload)
                ?: throw IllegalArgumentException("Payload of EditIdleAddressStatePayload must be passed to IdleEventHandler")

        private val LOG = ViaLogger.getLogger(IdleEventHandler::class.java)

        /**
         * Obtain a state payload
         *
         * @param state to obtain payload from, should be PayloadWithCore.
         * @return an IdleStatePayload for the fields in the returned payload may be partially populated, or just the default values
         */
        private fun toIdleStatePayload(state: State<*>): IdleStatePayload {
            val idleStatePayload: IdleStatePayload
            // The state's own payload is used only when the state is an idle state and its payload
            // class can hold an `IdleStatePayload`.
            if (IdleState::class.java.isAssignableFrom(state.javaClass) && state.payload != null && state.payloadClassType.isAssignableFrom(IdleStatePayload::class.java)) {
                idleStatePayload = state.payload as IdleStatePayload
            } else if (state.payload != null && state.payload is PayloadWithCore) {
                // Any other payload with a core is wrapped in a new idle payload around that same
                // core.
                val payload = state.payload as PayloadWithCore
                val corePayload = payload.corePayload
                idleStatePayload = IdleStatePayload(corePayload)
            } else {
                // Without a usable payload this logs an error and returns a default payload
                // instead of throwing.
                logger.error("getIdleStatePayload() state was not BaseIdleState")
                val corePayload = CorePayload()
                idleStatePayload = IdleStatePayload(corePayload)
            }
            return idleStatePayload
        }

        /**
         * Returns an IdleStatePayload, from the state[State]
         * Sets the payload of an IdleStatePayload with the specified alertDialogPayload. The error dialog contains the message
         * send on the event
         */
        fun withErrorDialog(state: State<*>, event: Event<out Exception?>): IdleStatePayload {
            // The dialog message is the event exception's message, and a null exception gives a
            // dialog with a null message.
            val payload = toIdleStatePayload(state)
            val builder = AlertDialogPayload.Builder()
            builder.setMessage(event.payload?.message)
            payload.alertDialogPayload = builder.build()
            return payload
        }

        /**
         * Returns an IdleStatePayload, from the state[State], with the destination taken from the
         * manually selected location, or else from the given coordinates.
         */
        fun withDestination(state: State<*>, dropoffLoc: RideLocation?, latLng: via.rider.frontend.entity.location.LatLng?): IdleStatePayload {
            val payload = toIdleStatePayload(state)

            if (dropoffLoc != null) {
                val polygonStr = payload.destinationManuallySelectedPolygon?.label;
                // The address is the polygon label plus the location label. For example, "Airport"
                // and "Terminal B" give "Airport, Terminal B", with the polygon label as
                // description.
                val simpleName = polygonStr + ", " + dropoffLoc.label;
                payload.corePayload.destinationAddress =
                    AddressEntity(
                        simpleName,
                        simpleName,
                        polygonStr);
                payload.destinationLatLng = dropoffLoc.latlng
            } else if (latLng != null) {
                payload.destinationLatLng = latLng
            }

            // The manual-selection flag follows whether a whitelist location was given, so a plain
            // coordinate clears it.
            payload.corePayload.isDestinationManuallySelected = dropoffLoc != null
            // The payload is ready for a proposal everywhere except on the destination pin screen
            // itself.
            payload.isReadyForProposal = state !is SetOnMapDestinationState;

            return payload;
        }

        /**
         * Returns an IdleStatePayload, from the state[State]
         * Uses the arguments to set the origin location of the payload
         * and sets isOriginManuallySelected.
         *
         * @param state             to get the payload for.
         * @param pickupLoc         the manually selected pickup location, if any
         * @param latLng            the new origin location, if any
         * @return an IdleStatePayload the specified arguments applied.
         */
        fun withOrigin(state: State<*>, pickupLoc: RideLocation?, latLng: via.rider.frontend.entity.location.LatLng?): IdleStatePayload {
            val payload = toIdleStatePayload(state)
            // A null coordinate keeps the current origin, and the manual-selection flag follows
            // whether a pickup location was given.
            if (latLng != null) {
                payload.originLatLng = latLng;
            }
            payload.corePayload.isOriginManuallySelected = pickupLoc != null
            return payload;
        }
    }
}
