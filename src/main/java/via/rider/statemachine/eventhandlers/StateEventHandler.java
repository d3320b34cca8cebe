/*
 * Callback contract for events from the activity, idle, map, proposal, preschedule, toolbar and
 * legacy event packages. Every method takes the current State and one typed event and returns a
 * State, the same handler shape the routers in this package dispatch to. Several signatures
 * coincide with LegacyEventHandler's, so a class implementing both supplies one body for each
 * shared method. The methods follow no grouping order, and origin and destination variants of an
 * action are separate callbacks with distinct event types.
 */
package via.rider.statemachine.eventhandlers;

import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent;
import via.rider.statemachine.events.activity.KeyboardVisibilityChangeEvent;
import via.rider.statemachine.events.idle.AddDestinationToFavoriteAddressPlaceDetailsResponseEvent;
import via.rider.statemachine.events.idle.AddOriginToFavoriteAddressPlaceDetailsResponseEvent;
import via.rider.statemachine.events.idle.AddedFavoriteFinishedEvent;
import via.rider.statemachine.events.idle.AddressPlaceDetailsResponseEvent;
import via.rider.statemachine.events.idle.CameraInZoneChangedEvent;
import via.rider.statemachine.events.idle.ClickAddDestinationSuggestionToFavoriteEvent;
import via.rider.statemachine.events.idle.ClickAddOriginSuggestionToFavoriteEvent;
import via.rider.statemachine.events.idle.ClickClearDestinationAddressInputEvent;
import via.rider.statemachine.events.idle.ClickClearOriginAddressInputEvent;
import via.rider.statemachine.events.idle.ClickDestinationAddressBubbleViewEvent;
import via.rider.statemachine.events.idle.ClickDestinationAddressViewEvent;
import via.rider.statemachine.events.idle.ClickDestinationOutOfZoneButtonEvent;
import via.rider.statemachine.events.idle.ClickDestinationSuggestionEvent;
import via.rider.statemachine.events.idle.ClickDestinationWhitelistSelectedEvent;
import via.rider.statemachine.events.idle.ClickIdleAddPassengerEvent;
import via.rider.statemachine.events.idle.ClickIdleChangePlusOneTypesDoneEvent;
import via.rider.statemachine.events.idle.ClickIdleCurrentLocationButtonEvent;
import via.rider.statemachine.events.idle.ClickIdleEnableLocationServicesDialogNegativeEvent;
import via.rider.statemachine.events.idle.ClickIdleEnableLocationServicesDialogPositiveEvent;
import via.rider.statemachine.events.idle.ClickIdleLocationButtonWithGpsTurnedOffEvent;
import via.rider.statemachine.events.idle.ClickIdleRemovePassengerEvent;
import via.rider.statemachine.events.idle.ClickInactiveManualSelectionDestinationDialogButtonEvent;
import via.rider.statemachine.events.idle.ClickInactiveManualSelectionOriginDialogButtonEvent;
import via.rider.statemachine.events.idle.ClickManualSelectionDestinationListDialogCloseButtonEvent;
import via.rider.statemachine.events.idle.ClickManualSelectionOriginListDialogCloseButtonEvent;
import via.rider.statemachine.events.idle.ClickOriginAddressBubbleViewEvent;
import via.rider.statemachine.events.idle.ClickOriginAddressViewEvent;
import via.rider.statemachine.events.idle.ClickOriginOutOfZoneButtonEvent;
import via.rider.statemachine.events.idle.ClickOriginSuggestionEvent;
import via.rider.statemachine.events.idle.ClickOriginWhitelistSelectedEvent;
import via.rider.statemachine.events.idle.ClickRefreshEmailVerificationEvent;
import via.rider.statemachine.events.idle.ClickRefreshEmailVerificationFinishedEvent;
import via.rider.statemachine.events.idle.ClickSearchDestinationAddressViewEvent;
import via.rider.statemachine.events.idle.ClickSetDestinationEvent;
import via.rider.statemachine.events.idle.ClickSetOnMapEvent;
import via.rider.statemachine.events.idle.ClickSetOriginEvent;
import via.rider.statemachine.events.idle.ClickSwapOriginAndDestinationEvent;
import via.rider.statemachine.events.idle.DestinationAddressInputEditedEvent;
import via.rider.statemachine.events.idle.DestinationAddressSuggestionsResponseEvent;
import via.rider.statemachine.events.idle.DestinationGeocodeAddressResponseEvent;
import via.rider.statemachine.events.idle.DestinationSuggestionsWithDetailsEvent;
import via.rider.statemachine.events.idle.DropoffSuggestionClickEvent;
import via.rider.statemachine.events.idle.DropoffSuggestionManualSelectionClickEvent;
import via.rider.statemachine.events.idle.IdlePlusOneTypesErrorEvent;
import via.rider.statemachine.events.idle.ManualSelectionDestinationErrorEvent;
import via.rider.statemachine.events.idle.ManualSelectionDestinationResponseEvent;
import via.rider.statemachine.events.idle.ManualSelectionOriginErrorEvent;
import via.rider.statemachine.events.idle.ManualSelectionOriginResponseEvent;
import via.rider.statemachine.events.idle.MapMoveToDropoffSuggestionFinishedEvent;
import via.rider.statemachine.events.idle.OriginAddressInputEditedEvent;
import via.rider.statemachine.events.idle.OriginAddressResponseEvent;
import via.rider.statemachine.events.idle.OriginAddressSuggestionsResponseEvent;
import via.rider.statemachine.events.idle.OriginSuggestionsWithDetailsEvent;
import via.rider.statemachine.events.idle.PickupDropoffBottomStateChangedEvent;
import via.rider.statemachine.events.idle.PickupDropoffBottomStateInitEvent;
import via.rider.statemachine.events.idle.PlusOneTypesLoadingInTheBackgroundEvent;
import via.rider.statemachine.events.idle.PlusOneTypesStoppedLoadingInTheBackgroundEvent;
import via.rider.statemachine.events.idle.PoiSelectedEvent;
import via.rider.statemachine.events.idle.ResetDestinationEvent;
import via.rider.statemachine.events.idle.ResetOriginEvent;
import via.rider.statemachine.events.idle.ShowOriginManualSelectionBeforeProposalEvent;
import via.rider.statemachine.events.idle.SwapOriginAndDestinationFinishedEvent;
import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterClickToEditOriginAddressEvent;
import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent;
import via.rider.statemachine.events.idle.UpdatedPermittedAreasInEditOriginAddressEvent;
import via.rider.statemachine.events.legacy.OnActivePersonaChangedEvent;
import via.rider.statemachine.events.legacy.RefreshViewModelsFromLegacyEvent;
import via.rider.statemachine.events.map.ClickCloseLineDetailsEvent;
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationCanceledEvent;
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationFinishedEvent;
import via.rider.statemachine.events.map.ClickMapMarkerAnimationCanceledEvent;
import via.rider.statemachine.events.map.ClickMapMarkerAnimationFinishedEvent;
import via.rider.statemachine.events.map.ClickMapMarkerEvent;
import via.rider.statemachine.events.map.ClickShowLineDetailsEvent;
import via.rider.statemachine.events.map.MapMoveCanceledEvent;
import via.rider.statemachine.events.map.MapMoveFinishedEvent;
import via.rider.statemachine.events.map.MapMoveStartedEvent;
import via.rider.statemachine.events.map.MapReadyEvent;
import via.rider.statemachine.events.proposal.DeeplinkReceivedEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickExitAppDialogNegativeEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickExitAppDialogPositiveEvent;
import via.rider.statemachine.events.proposal.preschedule.DestinationAddressPlaceDetailsRequestSentEvent;
import via.rider.statemachine.events.toolbar.ChangePersonaErrorEvent;
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent;
import via.rider.statemachine.events.toolbar.ClickNegativeWavConfirmationEvent;
import via.rider.statemachine.events.toolbar.ClickPositiveWavConfirmationEvent;
import via.rider.statemachine.events.toolbar.ClickToolbarWavButtonEvent;
import via.rider.statemachine.events.toolbar.PaymentMethodClickedEvent;
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent;
import via.rider.statemachine.events.toolbar.ProfileSwitcherClickedEvent;
import via.rider.statemachine.events.toolbar.WavToggleUpdateErrorEvent;
import via.rider.statemachine.events.toolbar.WavToggleUpdateResponseEvent;
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

/**
 * Gets verifyRequiredState through IEventHandler; the routers shown here call that method before
 * dispatching.
 */
public interface StateEventHandler extends IEventHandler {

    /**
     * Destination counterpart of onClickManualSelectionOriginListDialogCloseButton. The two take
     * distinct event types, so an implementation handles each separately.
     */
    State onClickManualSelectionDestinationListDialogCloseButton(final State state,
        final ClickManualSelectionDestinationListDialogCloseButtonEvent event);

    /**
     * Pairs with onClickOriginAddressBubbleView; both events come from the idle package.
     */
    State onClickDestinationAddressBubbleView(final State state,
        final ClickDestinationAddressBubbleViewEvent event);

    /**
     * Response and error for origin manual selection arrive through separate callbacks (see
     * onManualSelectionOriginError), and the destination ones are split the same way.
     */
    State onManualSelectionOriginResponse(final State state, final ManualSelectionOriginResponseEvent event);

    /**
     * Its event comes from the idle package, as do those of the other plus-one callbacks: the
     * loading and stopped-loading pair and onClickIdleChangePlusOneTypesDone.
     */
    State onIdlePlusOneTypesError(final State state, final IdlePlusOneTypesErrorEvent event);

    /**
     * One of two methods taking an event from the activity package; the other is
     * onClickActivityBackButton.
     */
    State onKeyboardVisibilityChange(final State state, final KeyboardVisibilityChangeEvent event);

    State onClickOriginAddressView(final State state, final ClickOriginAddressViewEvent event);

    /**
     * Canceled and finished outcomes of the dismiss-POI-selection animation are separate
     * callbacks, and the map-marker animation is split the same way.
     */
    State onClickDismissPoiSelectionAnimationCanceled(final State state,
        final ClickDismissPoiSelectionAnimationCanceledEvent event);

    State onClickAddOriginSuggestionToFavorite(final State state,
        final ClickAddOriginSuggestionToFavoriteEvent event);

    /**
     * Error and response for the WAV toggle update are delivered separately, and both events come
     * from the toolbar package.
     */
    State onWavToggleUpdateError(final State state, final WavToggleUpdateErrorEvent event);

    State onClickClearDestinationAddressInput(final State state, final ClickClearDestinationAddressInputEvent event);

    State onPlusOneTypesStoppedLoadingInTheBackground(final State state, final PlusOneTypesStoppedLoadingInTheBackgroundEvent event);

    State onAddressPlaceDetailsResponse(final State state, final AddressPlaceDetailsResponseEvent event);

    /**
     * Its event comes from the proposal package itself; it is the only one here from that package
     * outside preschedule.
     */
    State onDeeplinkReceived(final State state, final DeeplinkReceivedEvent event);

    State onClickDestinationOutOfZoneButton(final State state, final ClickDestinationOutOfZoneButtonEvent event);

    /**
     * One of three callbacks for permitted-area updates, each with its own event type. The others
     * are onUpdatedPermittedAreasAfterSelectedOriginAddressSuggestion and
     * onUpdatedPermittedAreasInEditOriginAddress.
     */
    State onUpdatedPermittedAreasAfterClickToEditOriginAddress(final State state,
        final UpdatedPermittedAreasAfterClickToEditOriginAddressEvent event);

    /**
     * Its event comes from the legacy package, like OnActivePersonaChangedEvent, which is taken by
     * onActivePersonaChanged.
     */
    State onRefreshViewModelsFromLegacy(final State state, final RefreshViewModelsFromLegacyEvent event);

    State onDropoffSuggestionClick(final State state, final DropoffSuggestionClickEvent event);

    State onDestinationAddressInputEdited(final State state, final DestinationAddressInputEditedEvent event);

    /**
     * Pairs with onClickRefreshEmailVerification, which takes the event for the click itself; this
     * method takes the separate finished event.
     */
    State onClickRefreshEmailVerificationFinished(final State state,
        final ClickRefreshEmailVerificationFinishedEvent event);

    /**
     * Map-package event, like those of the marker, line-details and map-move callbacks.
     */
    State onMapReady(final State state, final MapReadyEvent event);

    State onClickOriginAddressBubbleView(final State state, final ClickOriginAddressBubbleViewEvent event);

    State onClickManualSelectionOriginListDialogCloseButton(final State state,
        final ClickManualSelectionOriginListDialogCloseButtonEvent event);

    /**
     * Error counterpart of onManualSelectionDestinationResponse.
     */
    State onManualSelectionDestinationError(final State state,
        final ManualSelectionDestinationErrorEvent event);

    State onClickClearOriginAddressInput(final State state, final ClickClearOriginAddressInputEvent event);

    State onDestinationGeocodeAddressResponse(final State state,
        final DestinationGeocodeAddressResponseEvent event);

    State onClickOriginOutOfZoneButton(final State state, final ClickOriginOutOfZoneButtonEvent event);

    State onClickSetOnMap(final State state, final ClickSetOnMapEvent event);

    State onManualSelectionOriginError(final State state, final ManualSelectionOriginErrorEvent event);

    /**
     * Kept apart from onDropoffSuggestionClick: the manual-selection click has its own event type,
     * so implementations handle each independently.
     */
    State onDropoffSuggestionManualSelectionClick(final State state,
        final DropoffSuggestionManualSelectionClickEvent event);

    /**
     * Positive and negative answers to the exit-app dialog arrive as distinct preschedule-package
     * events, handled here and in onClickExitAppDialogNegative.
     */
    State onClickExitAppDialogPositive(final State state, final ClickExitAppDialogPositiveEvent event);

    State onOriginAddressInputEdited(final State state, final OriginAddressInputEditedEvent event);

    State onClickSearchDestinationAddressView(final State state,
        final ClickSearchDestinationAddressViewEvent event);

    /**
     * Changes to the pickup/dropoff bottom state come here, while the init event goes to
     * onPickupDropoffBottomStateInit.
     */
    State onPickupDropoffBottomStateChanged(final State state, final PickupDropoffBottomStateChangedEvent event);

    /**
     * Opening and closing line details are separate callbacks (see onClickCloseLineDetails).
     */
    State onClickShowLineDetails(final State state, final ClickShowLineDetailsEvent event);

    State onWavToggleUpdateResponse(final State state, final WavToggleUpdateResponseEvent event);

    /**
     * WAV confirmation answers are split between this method and onClickNegativeWavConfirmation,
     * while the toolbar button click goes to onClickToolbarWavButton.
     */
    State onClickPositiveWavConfirmation(final State state, final ClickPositiveWavConfirmationEvent event);
    
    State onClickExitAppDialogNegative(final State state, final ClickExitAppDialogNegativeEvent event);
    
    /**
     * Suggestion responses are handled per side, by this method and
     * onOriginAddressSuggestionsResponse. The WithDetails variants have their own callbacks.
     */
    State onDestinationAddressSuggestionsResponse(final State state,
        final DestinationAddressSuggestionsResponseEvent event);

    State onOriginAddressSuggestionsResponse(final State state, final OriginAddressSuggestionsResponseEvent event);

    State onClickIdleChangePlusOneTypesDone(final State state, final ClickIdleChangePlusOneTypesDoneEvent event);

    State onAddedFavoriteFinished(final State state, final AddedFavoriteFinishedEvent event);
    
    State onClickDestinationAddressView(final State state, final ClickDestinationAddressViewEvent event);

    State onClickActivityBackButton(final State state, final ClickActivityBackButtonEvent event);

    /**
     * Same signature as in LegacyEventHandler, as are onPersonaChangeResponse and
     * onMapMoveFinished. A class implementing both interfaces has one body for each, so what it
     * returns is used whichever interface it is reached through.
     */
    State onChangePersonaRequestSent(final State state, final ChangePersonaRequestSent event);

    State onPersonaChangeResponse(final State state, final PersonaChangeResponseEvent event);

    State onClickAddDestinationSuggestionToFavorite(final State state,
        final ClickAddDestinationSuggestionToFavoriteEvent event);

    State onClickToolbarWavButton(final State state, final ClickToolbarWavButtonEvent event);

    /**
     * Origin and destination favorites each have their own place-details response callback (see
     * onAddOriginToFavoriteAddressPlaceDetailsResponse).
     */
    State onAddDestinationToFavoriteAddressPlaceDetailsResponse(final State state,
        final AddDestinationToFavoriteAddressPlaceDetailsResponseEvent event);

    State onPoiSelected(final State state, final PoiSelectedEvent event);

    State onResetOrigin(final State state, final ResetOriginEvent event);

    State onClickRefreshEmailVerification(final State state, final ClickRefreshEmailVerificationEvent event);

    State onClickDestinationSuggestion(final State state, final ClickDestinationSuggestionEvent event);

    /**
     * Takes the toolbar-package ChangePersonaErrorEvent; the request-sent and response events go
     * to onChangePersonaRequestSent and onPersonaChangeResponse.
     */
    State onChangePersonaError(final State state, final ChangePersonaErrorEvent event);

    /**
     * Takes the finished event; the swap click itself goes to onClickSwapOriginAndDestination.
     */
    State onSwapOriginAndDestinationFinished(final State state,
        final SwapOriginAndDestinationFinishedEvent event);

    /**
     * Removing and adding a passenger are separate callbacks (see onClickIdleAddPassenger).
     */
    State onClickIdleRemovePassenger(final State state, final ClickIdleRemovePassengerEvent event);

    /**
     * Shares its signature with LegacyEventHandler; see onChangePersonaRequestSent.
     */
    State onMapMoveFinished(final State state, final MapMoveFinishedEvent event);

    State onClickInactiveManualSelectionOriginDialogButton(final State state,
        final ClickInactiveManualSelectionOriginDialogButtonEvent event);

    /**
     * Toolbar-package event, like those of the profile switcher and WAV callbacks.
     */
    State onPaymentMethodClicked(final State state, final PaymentMethodClickedEvent event);
    
    /**
     * Its event comes from the preschedule subpackage of proposal, like the exit-app dialog
     * events.
     */
    State onDestinationAddressPlaceDetailsRequestSent(final State state,
        final DestinationAddressPlaceDetailsRequestSentEvent event);

    State onClickOriginSuggestion(final State state, final ClickOriginSuggestionEvent event);

    State onProfileSwitcherClicked(final State state, final ProfileSwitcherClickedEvent event);

    /**
     * Origin and destination whitelist selections are separate callbacks (see
     * onClickDestinationWhitelistSelected).
     */
    State onClickOriginWhitelistSelected(final State state, final ClickOriginWhitelistSelectedEvent event);

    State onPickupDropoffBottomStateInit(final State state, final PickupDropoffBottomStateInitEvent event);

    State onCameraInZoneChanged(final State state, final CameraInZoneChangedEvent event);

    State onDestinationSuggestionsWithDetails(final State state,
        final DestinationSuggestionsWithDetailsEvent event);

    /**
     * Finished and canceled map-marker animations arrive separately, here and in
     * onClickMapMarkerAnimationCanceled.
     */
    State onClickMapMarkerAnimationFinished(final State state, 
        final ClickMapMarkerAnimationFinishedEvent event);

    State onClickDismissPoiSelectionAnimationFinished(final State state, 
        final ClickDismissPoiSelectionAnimationFinishedEvent event);

    State onClickMapMarkerAnimationCanceled(final State state, final ClickMapMarkerAnimationCanceledEvent event);

    /**
     * The method name drops the On prefix of OnActivePersonaChangedEvent, which comes from the
     * legacy package.
     */
    State onActivePersonaChanged(final State state, final OnActivePersonaChangedEvent event);

    State onClickSetOrigin(final State state, final ClickSetOriginEvent event);

    /**
     * Positive and negative answers to the enable-location-services dialog are split between this
     * method and onClickIdleEnableLocationServicesDialogNegative.
     */
    State onClickIdleEnableLocationServicesDialogPositive(final State state,
        final ClickIdleEnableLocationServicesDialogPositiveEvent event);

    State onClickDestinationWhitelistSelected(final State state, final ClickDestinationWhitelistSelectedEvent event);

    State onClickNegativeWavConfirmation(final State state, final ClickNegativeWavConfirmationEvent event);

    /**
     * Destination counterpart of onClickInactiveManualSelectionOriginDialogButton.
     */
    State onClickInactiveManualSelectionDestinationDialogButton(final State state,
        final ClickInactiveManualSelectionDestinationDialogButtonEvent event);

    State onClickCloseLineDetails(final State state, final ClickCloseLineDetailsEvent event);

    State onClickMapMarker(final State state, final ClickMapMarkerEvent event);

    /**
     * Origin counterpart of onDestinationSuggestionsWithDetails.
     */
    State onOriginSuggestionsWithDetails(final State state, final OriginSuggestionsWithDetailsEvent event);

    State onManualSelectionDestinationResponse(final State state,
        final ManualSelectionDestinationResponseEvent event);

    State onClickIdleAddPassenger(final State state, final ClickIdleAddPassengerEvent event);

    /**
     * Map moves have separate callbacks for started, finished and canceled, each taking its own
     * map-package event type.
     */
    State onMapMoveCanceled(final State state, final MapMoveCanceledEvent event);

    State onMapMoveStarted(final State state, final MapMoveStartedEvent event);

    State onUpdatedPermittedAreasAfterSelectedOriginAddressSuggestion(final State state,
        final UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent event);

    State onClickIdleEnableLocationServicesDialogNegative(final State state,
        final ClickIdleEnableLocationServicesDialogNegativeEvent event);

    /**
     * Counterpart of onResetOrigin; both take idle-package events.
     */
    State onResetDestination(final State state, final ResetDestinationEvent event);

    /**
     * Starting and stopping background loading of plus-one types arrive through this method and
     * onPlusOneTypesStoppedLoadingInTheBackground.
     */
    State onPlusOneTypesLoadingInTheBackground(final State state, final PlusOneTypesLoadingInTheBackgroundEvent event);

    State onUpdatedPermittedAreasInEditOriginAddress(final State state,
        final UpdatedPermittedAreasInEditOriginAddressEvent event);

    State onClickSwapOriginAndDestination(final State state, final ClickSwapOriginAndDestinationEvent event);

    /**
     * Origin counterpart of onAddDestinationToFavoriteAddressPlaceDetailsResponse.
     */
    State onAddOriginToFavoriteAddressPlaceDetailsResponse(final State state,
        final AddOriginToFavoriteAddressPlaceDetailsResponseEvent event);

    State onOriginAddressResponse(final State state, final OriginAddressResponseEvent event);

    /**
     * Its event is an idle-package type, not the map-package MapMoveFinishedEvent taken by
     * onMapMoveFinished.
     */
    State onMapMoveToDropoffSuggestionFinished(final State state,
        final MapMoveToDropoffSuggestionFinishedEvent event);
    
    /**
     * Kept apart from onClickIdleCurrentLocationButton by its own event type.
     */
    State onClickIdleLocationButtonWithGpsTurnedOff(final State state,
        final ClickIdleLocationButtonWithGpsTurnedOffEvent event);
    
    /**
     * Set-destination and set-origin clicks are separate callbacks (see onClickSetOrigin).
     */
    State onClickSetDestination(final State state, final ClickSetDestinationEvent event);

    State onShowOriginManualSelectionBeforeProposal(final State state,
        final ShowOriginManualSelectionBeforeProposalEvent event);

    State onClickIdleCurrentLocationButton(final State state, final ClickIdleCurrentLocationButtonEvent event);
}
