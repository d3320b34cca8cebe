package via.rider.statemachine.eventhandlers

import androidx.lifecycle.ProcessLifecycleOwner
import via.rider.ViaRiderApplication
import via.rider.controllers.PoiSuggestionsController
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.entity.ride.RideLocation
import via.rider.infra.logging.ViaLogger
import via.rider.interfaces.PayloadWithCore
import via.rider.model.AddressEntity
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.repository.RepositoryManager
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
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.smvvm.payload.AlertDialogPayload
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.StateMachine
import via.statemachine.annotations.AutoEventHandler
import via.statemachine.exceptions.IllegalEventInStateException

@AutoEventHandler(events = [KeyboardVisibilityChangeEvent::class, ClickActivityBackButtonEvent::class,
        OriginSuggestionsWithDetailsEvent::class, DestinationSuggestionsWithDetailsEvent::class,
        ClickOriginSuggestionEvent::class, ClickDestinationSuggestionEvent::class, ClickSetOriginEvent::class,
        ClickOriginAddressViewEvent::class, ClickDestinationAddressViewEvent::class, MapMoveStartedEvent::class,
        MapMoveFinishedEvent::class, MapMoveCanceledEvent::class, ResetOriginEvent::class, ResetDestinationEvent::class,
        ClickClearOriginAddressInputEvent::class, OriginAddressSuggestionsResponseEvent::class,
        DestinationAddressSuggestionsResponseEvent::class, ClickClearDestinationAddressInputEvent::class,
        OriginAddressInputEditedEvent::class, DestinationAddressInputEditedEvent::class, ClickIdleAddPassengerEvent::class,
        ClickIdleRemovePassengerEvent::class, OriginAddressResponseEvent::class,
        DestinationGeocodeAddressResponseEvent::class, PaymentMethodClickedEvent::class,
        ProfileSwitcherClickedEvent::class, ChangePersonaRequestSent::class, ChangePersonaErrorEvent::class,
        PersonaChangeResponseEvent::class, MapReadyEvent::class, ClickIdleCurrentLocationButtonEvent::class,
        DeeplinkReceivedEvent::class, CameraInZoneChangedEvent::class, ManualSelectionOriginResponseEvent::class,
        ManualSelectionOriginErrorEvent::class, ClickInactiveManualSelectionOriginDialogButtonEvent::class,
        ClickManualSelectionOriginListDialogCloseButtonEvent::class, ClickOriginWhitelistSelectedEvent::class,
        ClickSetDestinationEvent::class, ManualSelectionDestinationResponseEvent::class,
        ManualSelectionDestinationErrorEvent::class, ClickInactiveManualSelectionDestinationDialogButtonEvent::class,
        ClickManualSelectionDestinationListDialogCloseButtonEvent::class, ClickDestinationWhitelistSelectedEvent::class,
        ClickMapMarkerAnimationFinishedEvent::class, ClickMapMarkerAnimationCanceledEvent::class, PoiSelectedEvent::class,
        DropoffSuggestionClickEvent::class, DropoffSuggestionManualSelectionClickEvent::class,
        MapMoveToDropoffSuggestionFinishedEvent::class, ClickMapMarkerEvent::class,
        PickupDropoffBottomStateChangedEvent::class, ClickSetOnMapEvent::class,
        DestinationAddressPlaceDetailsRequestSentEvent::class, AddressPlaceDetailsResponseEvent::class,
        ClickOriginAddressBubbleViewEvent::class, ClickDestinationAddressBubbleViewEvent::class,
        ClickExitAppDialogPositiveEvent::class, ClickExitAppDialogNegativeEvent::class,
        ClickIdleChangePlusOneTypesDoneEvent::class, IdlePlusOneTypesErrorEvent::class,
        ClickSwapOriginAndDestinationEvent::class, SwapOriginAndDestinationFinishedEvent::class,
        OnActivePersonaChangedEvent::class, ClickOriginOutOfZoneButtonEvent::class,
        ClickDestinationOutOfZoneButtonEvent::class, ClickAddDestinationSuggestionToFavoriteEvent::class,
        ClickAddOriginSuggestionToFavoriteEvent::class, AddDestinationToFavoriteAddressPlaceDetailsResponseEvent::class,
        AddOriginToFavoriteAddressPlaceDetailsResponseEvent::class, AddedFavoriteFinishedEvent::class,
        ClickToolbarWavButtonEvent::class, ClickPositiveWavConfirmationEvent::class,
        ClickNegativeWavConfirmationEvent::class, WavToggleUpdateResponseEvent::class, WavToggleUpdateErrorEvent::class,
        ClickIdleLocationButtonWithGpsTurnedOffEvent::class, ClickIdleEnableLocationServicesDialogPositiveEvent::class,
        ClickIdleEnableLocationServicesDialogNegativeEvent::class, PickupDropoffBottomStateInitEvent::class,
        ClickDismissPoiSelectionAnimationFinishedEvent::class, ClickDismissPoiSelectionAnimationCanceledEvent::class,
        ShowOriginManualSelectionBeforeProposalEvent::class, UpdatedPermittedAreasInEditOriginAddressEvent::class,
        UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent::class,
        UpdatedPermittedAreasAfterClickToEditOriginAddressEvent::class, ClickRefreshEmailVerificationEvent::class,
        ClickRefreshEmailVerificationFinishedEvent::class, ClickSearchDestinationAddressViewEvent::class,
        RefreshViewModelsFromLegacyEvent::class, PlusOneTypesLoadingInTheBackgroundEvent::class,
        PlusOneTypesStoppedLoadingInTheBackgroundEvent::class, ClickShowLineDetailsEvent::class,
        ClickCloseLineDetailsEvent::class])
class IdleEventHandler(stateMachine: StateMachine?,
                       private val poiSuggestionsController: PoiSuggestionsController?
) : BaseLegacyEventHandler(stateMachine, poiSuggestionsController!!,
        DirectGeocoder(RepositoryManager.getRepositoriesContainer().httpClient, IdleEventHandler::class.java.name!!, true),
        FindMe(), RepositoryManager.getRepositoriesContainer(),
        ViaFirebaseEvents.from(), ViaRiderApplication.getInstance2()), MainScreenEventHandler
{
    // Builds a PoiSuggestionsController tied to the process lifecycle, so its lifecycle-bound work
    // follows the whole app's foreground and background rather than a single screen.
    constructor(stateMachine: StateMachine) : this(stateMachine,
        PoiSuggestionsController(ViaRiderApplication.getInstance(), RepositoryManager(ViaRiderApplication.getInstance()),
            ProcessLifecycleOwner.get()))

    // Moves the map to the current location for whichever address is being set and records in the
    // analytics context whether a pickup or a dropoff was chosen this way.
    override fun onClickIdleCurrentLocationButton(state: State<*>, event: ClickIdleCurrentLocationButtonEvent): State<*> {
        var nextStateClass: Class<*>? = null
        val requestedPickupDropoffEvent = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        // Subtypes must be tested before their parent types: SetOnMapOriginState is a
        // SetOriginState, so the on-map check sits inside this branch and picks the on-map moving
        // state.
        if (state is SetOriginState) {
            requestedPickupDropoffEvent.setPickupSelectionOption("map", "current location")
            nextStateClass =
                if (state is SetOnMapOriginState) SetOnMapOriginMovingToCurrentLocationState::class.java
                else SetOriginMovingToCurrentLocationState::class.java
        } else if (state is SetDestinationState) {
            // Destination-first mode flips the roles: outside the on-map variant, a
            // current-location tap in SetDestinationState fills the pickup, so it is recorded as a
            // pickup selection.
            if (repositoriesContainer.settingsManager.isDestinationFirstEnabled() && state !is SetOnMapDestinationState) {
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
        // Only SetOriginState and SetDestinationState (and their subtypes) set a target state; any
        // other idle state reaching this handler is rejected here.
        if (nextStateClass == null) {
            throw IllegalEventInStateException(state, event, "Expected to be in SetOriginState or SetDestinationState")
        }
        // This cast throws if the state's payload is not an IdleStatePayload; the same payload
        // object is edited and handed to the next state, so the current location travels with it.
        val statePayload = state.statePayload as IdleStatePayload
        // The event carries the current map location; the moving-to-current-location state reads
        // it from the payload.
        statePayload.currentMapLocation = event.payload
        return stateMachine.buildState(State.builder(nextStateClass)
            .setPayload(statePayload))
    }

    companion object {
        private val logger = ViaLogger.getLogger(IdleEventHandler::class.java)

        /**
         * Obtain a state payload
         *
         * @param state to obtain payload from, should be PayloadWithCore.
         * @return an IdleStatePayload for the fields in the returned payload may be partially populated, or just the default values
         */
        private fun toIdleStatePayload(state: State<*>): IdleStatePayload {
            val idleStatePayload: IdleStatePayload
            // Reuse the state's own payload only when the state is an IdleState and its payload
            // class can hold an IdleStatePayload; otherwise the payload is rebuilt below, so any
            // edits the callers make land on a fresh object, not on the state.
            if (IdleState::class.java.isAssignableFrom(state.javaClass) && state.payload != null && state.payloadClassType.isAssignableFrom(IdleStatePayload::class.java)) {
                idleStatePayload = state.payload as IdleStatePayload
            } else if (state.payload != null && state.payload is PayloadWithCore) {
                val payload = state.payload as PayloadWithCore
                val corePayload = payload.corePayload
                idleStatePayload = IdleStatePayload(corePayload)
            } else {
                // Last resort: the caller still gets a usable payload with a fresh CorePayload
                // rather than an exception, so whatever the state held is dropped.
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
            val payload = toIdleStatePayload(state)
            val builder = AlertDialogPayload.Builder()
            // A null exception, or one with no message, leaves the dialog message null.
            builder.setMessage(event.payload?.message)
            // Only the alert dialog is replaced; every other field in the payload stays as
            // toIdleStatePayload returned it.
            payload.setAlertDialogPayload(builder.build())
            return payload
        }

        /**
         * Returns an IdleStatePayload, from the state[State], with the destination taken from the
         * manually selected location, or else from the given coordinates.
         */
        fun withDestination(state: State<*>, dropoffLoc: RideLocation?, latLng: LatLng?): IdleStatePayload {
            val payload = toIdleStatePayload(state)

            if (dropoffLoc != null) {
                // The manual-selection polygon label joins the location label into one display
                // name; for a polygon labelled "North Gate" and a location "Bay 3" the result is
                // "North Gate, Bay 3", stored as both the name and the short name, with the
                // polygon label as the third field.
                val polygonStr = payload.destinationSelectedPolygon.label;
                val simpleName = polygonStr + ", " + dropoffLoc.label;
                payload.corePayload.destinationAddress =
                    AddressEntity(
                        simpleName,
                        simpleName,
                        polygonStr);
                // A manual selection takes its coordinates from the ride location, and any latLng
                // argument is ignored.
                payload.destinationLatLng = dropoffLoc.latlng
            } else if (latLng != null) {
                // With neither argument set, the previous destination coordinates stay in place.
                payload.destinationLatLng = latLng
            }

            // The manual-selection flag follows dropoffLoc alone, so a coordinate-only update
            // clears it.
            payload.corePayload.setIsDestinationManuallySelected(dropoffLoc != null);
            // An on-map destination is not ready for a proposal yet; from any other state, setting
            // the destination makes the payload ready.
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
        fun withOrigin(state: State<*>, pickupLoc: RideLocation?, latLng: LatLng?): IdleStatePayload {
            val payload = toIdleStatePayload(state)
            // Unlike withDestination, pickupLoc never supplies coordinates or an address here; it
            // only decides the manual-selection flag.
            if (latLng != null) {
                payload.originLatLng = latLng;
            }
            // A null pickupLoc clears the flag even when latLng moves the origin.
            payload.corePayload.setIsOriginManuallySelected(pickupLoc != null);
            return payload;
        }
    }
}
