/*
 * Drives the pickup and dropoff address panel of the idle ride-request screen from a shared state
 * machine whose states carry an IdleStatePayload or EditIdleAddressStatePayload. Data-binding
 * getters read the current state through ifStateReturnOrElse or ifInterfaceReturnOrElse, pairing a
 * state class or interface with a companion helper and a fallback value, and turn payload fields,
 * the bottom sheet state and the in-zone flag into visibilities, texts, icons and passenger
 * counts. Clicks and text edits go the other way as dispatched events. onStateChanged reacts to
 * each transition by expanding or collapsing the sheet, moving the map camera, or starting reverse
 * geocoding, debounced typed-address lookups, place-details fetches or favorite additions; the
 * geocoding and lookup callbacks check that the current state or input text still matches before
 * they dispatch. The clear buttons and the text watchers share saved-state keys so that one clear
 * click yields one clear event.
 */
package via.rider.viewmodel

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.IntRange
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.places.Places
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import maacom.saptco.R
import via.rider.AddressLocationTypes
import via.rider.ViaRiderApplication
import via.rider.activities.FavoritePickupDropoffActivity
import via.rider.components.SafeClickListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import via.rider.components.components.AddressBottomView
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.entity.verification.VerificationState
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.KeyboardUtils
import via.rider.infra.utils.ListUtils
import via.rider.infra.utils.ObjectUtils
import via.rider.infra.utils.Supplier
import via.rider.interfaces.IPayloadWithCore
import via.rider.model.AddressEntity
import via.rider.model.AddressType
import via.rider.model.LocationSelectionState
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.model.SerializableSuggestion
import via.rider.model.SuggestionType
import via.rider.repository.entities.PoiEntity
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.StateMachineHolder
import via.rider.statemachine.events.idle.AddDestinationToFavoriteAddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.AddOriginToFavoriteAddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.AddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.ClickClearDestinationAddressInputEvent
import via.rider.statemachine.events.idle.ClickClearOriginAddressInputEvent
import via.rider.statemachine.events.idle.ClickDestinationAddressViewEvent
import via.rider.statemachine.events.idle.ClickDestinationSuggestionEvent
import via.rider.statemachine.events.idle.ClickIdleAddPassengerEvent
import via.rider.statemachine.events.idle.ClickIdleChangePlusOneTypesDoneEvent
import via.rider.statemachine.events.idle.ClickIdleRemovePassengerEvent
import via.rider.statemachine.events.idle.ClickOriginAddressViewEvent
import via.rider.statemachine.events.idle.ClickOriginSuggestionEvent
import via.rider.statemachine.events.idle.ClickRefreshEmailVerificationEvent
import via.rider.statemachine.events.idle.ClickSearchDestinationAddressViewEvent
import via.rider.statemachine.events.idle.ClickSetOnMapEvent
import via.rider.statemachine.events.idle.ClickSwapOriginAndDestinationEvent
import via.rider.statemachine.events.idle.DestinationAddressInputEditedEvent
import via.rider.statemachine.events.idle.DestinationAddressSuggestionsResponseEvent
import via.rider.statemachine.events.idle.DestinationGeocodeAddressResponseEvent
import via.rider.statemachine.events.idle.OriginAddressInputEditedEvent
import via.rider.statemachine.events.idle.OriginAddressResponseEvent
import via.rider.statemachine.events.idle.OriginAddressSuggestionsResponseEvent
import via.rider.statemachine.events.idle.PoiSelectedEvent
import via.rider.statemachine.events.idle.SwapOriginAndDestinationFinishedEvent
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationFinishedEvent
import via.rider.statemachine.events.map.MapMoveCanceledEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent
import via.rider.statemachine.events.proposal.preschedule.DestinationAddressPlaceDetailsRequestSentEvent
import via.rider.statemachine.payload.AddressSuggestionResponseEventPayload
import via.rider.statemachine.payload.CameraAnimationParams
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.EditIdleAddressStatePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesErrorDialogState
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOnMapDestinationMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetOriginMovingToSuggestionLocationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.ShowManualSelectionOriginState
import via.rider.statemachine.states.idle.map.SetDestinationMapMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOriginMapMovingState
import via.rider.statemachine.states.idle.map.SetOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.WaitingForMapMovingToPreviousOriginLocationState
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiMarkerSelectedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressBackPressedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressBackPressedState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.RequestingAddDestinationSuggestionToFavoriteAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.RequestingAddOriginSuggestionToFavoriteAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.RequestingDestinationAddressAutoCompleteState
import via.rider.statemachine.states.idle.suggestions.RequestingDestinationAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.RequestingOriginAddressAutoCompleteState
import via.rider.statemachine.states.idle.suggestions.RequestingOriginAddressPlaceDetailsState
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationSelectedState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOriginLastKnownLocationState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInClickToEditOriginAddressState
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface
import via.rider.statemachine.states.interfaces.IdleStateInterface
import via.rider.statemachine.states.interfaces.ManualSelectionStateInterface
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.statemachine.states.interfaces.RefreshEmailVerificationStateInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.statemachine.states.interfaces.SwapAddressStateInterface
import via.rider.statemachine.viewaction.IntentViewActionPayload
import via.rider.statemachine.viewaction.MapCameraUpdatePayload
import via.rider.statemachine.viewaction.PeekHeightViewAction
import via.rider.util.AddressUtils
import via.rider.util.LatLngConverter
import via.rider.util.address.finder.AddressFinder
import via.rider.util.address.finder.AddressFinderConfig
import via.rider.util.address.finder.FinderResult
import via.rider.util.address.finder.GeocodeRequest
import via.smvvm.ViewAction
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener

/**
 * Keeps three long-lived helpers for the whole life of the view model: an AddressFinder for
 * reverse geocoding map points, a Handler for debouncing typed input, and a GoogleApiClient that
 * init builds and connects and that typed-address lookups receive. Apart from geocodedOrigin and
 * the pending runnable, every value is read from the state machine at the moment a getter is
 * called, so bindings reflect whatever state is current.
 */
class AddressesViewModel(application: Application) : ViaRiderStateMachineViewModel<IdleState<*>>(application) {

    /**
     * Receives the CameraAnimationParams passed to animateCamera, which is used only while waiting
     * for the map to return to the previous origin. It is invoked through ?., so while it is null
     * those camera requests are dropped.
     */
    private var cameraAnimationObserver: Observer<CameraAnimationParams>? = null
    /**
     * Assigned in init; requestCurrentMapAddress unwraps it with !!, so that method must not run
     * before construction completes.
     */
    private var addressFinder : AddressFinder?=null
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the view model, and the debounced lookups run on that thread.
     */
    private var handler: Handler = Handler()
    /**
     * Connected in init; geocodeAddressInput hands it to AddressUtils.reverseGeocode for each
     * typed-address lookup.
     */
    private var googleApiClient: GoogleApiClient
    /**
     * Holds the lookup posted most recently by scheduleAddressInputGeocode, so the next keystroke
     * can remove it from the handler before it fires.
     */
    private var addressInputRunnable: Runnable? = null
    var viewActionLiveData: MutableLiveData<IdleMapViewModel>? = null
    /**
     * Chooses the list by state: origin suggestions in EditOriginAddressState, destination
     * suggestions in EditDestinationAddressState, the filtered destination list in
     * SetDestinationState and an empty list otherwise. The inner calls are arguments of the outer
     * ones, so all three state checks run on every read, and a matching payload must hold a
     * non-null list because the result is unwrapped with !!.
     */
    val addressSuggestionsList: List<SerializableSuggestion>
        get() = ifStateReturnOrElse(EditOriginAddressState::class.java, { s: EditOriginAddressState ->
            AddressesViewModel.readOriginSuggestions(
                s
            )
        },
            ifStateReturnOrElse(EditDestinationAddressState::class.java,
                { s: EditDestinationAddressState ->
                    AddressesViewModel.readDestinationSuggestions(
                        s
                    )
                },
                ifStateReturnOrElse(SetDestinationState::class.java,
                    { s: SetDestinationState<*> ->
                        AddressesViewModel.filterDestinationSuggestions(
                            this@AddressesViewModel,
                            s
                        )
                    }, emptyList<SerializableSuggestion>())))!!
    val isDestinationAutoCompleteRunning: Boolean
        get() = ifStateReturnOrElse(RequestingDestinationAddressAutoCompleteState::class.java,
            { s: RequestingDestinationAddressAutoCompleteState ->
                AddressesViewModel.isDestinationAutoCompleteRunningInState(
                    s
                )
            }, true)!!
    /**
     * Any state that implements IdleStateInterface supplies the value; other states give GONE. The
     * debug line logs only whether the result is VISIBLE.
     */
    val originAddressVisibility: Int
        get() {
            val visibility: Int? = ifInterfaceReturnOrElse(IdleStateInterface::class.java,
                { s: IdleStateInterface -> AddressesViewModel.readOriginAddressVisibility(s) },
                View.GONE)
            LOGGER.debug("getOriginAddressVisibility " + (visibility == View.VISIBLE))
            return visibility!!
        }
    /**
     * Only IdleState instances supply describeOriginAddressVisibility; the origin description
     * stays GONE elsewhere.
     */
    val originDescriptionVisibility: Int
        get() {
            val visibility: Int? = ifStateReturnOrElse(IdleState::class.java,
                { idleState: IdleState<*> -> AddressesViewModel.readOriginDescriptionVisibility(idleState) },
                View.GONE)
            LOGGER.debug("getDescribeOriginAddressVisibility " + (visibility == View.VISIBLE))
            return visibility!!
        }
    /**
     * Same pattern for the destination description, read from describeDestinationAddressVisibility
     * of an IdleState.
     */
    val destinationDescriptionVisibility: Int
        get() = ifStateReturnOrElse(IdleState::class.java,
            { idleState: IdleState<*> -> AddressesViewModel.readDestinationDescriptionVisibility(idleState) },
            View.GONE)!!
    /**
     * In a SetOriginState the pickup view shows only while the user is in zone, the same test
     * originSetVisibility makes; outside that state it is GONE.
     */
    val originPickupVisibility: Int
        get() = ifStateReturnOrElse(SetOriginState::class.java,
            { s: SetOriginState<*> -> AddressesViewModel.readOriginSetVisibility(this@AddressesViewModel, s) },
            View.GONE)!!
    /**
     * The inverse of originPickupVisibility inside a SetOriginState: the out-of-zone view shows
     * while the user is out of zone. Any other state yields GONE, so both views can be GONE at
     * once but not both VISIBLE.
     */
    val originOutOfZoneVisibility: Int
        get() = ifStateReturnOrElse(SetOriginState::class.java,
            { s: SetOriginState<*> -> AddressesViewModel.readOriginOutOfZoneVisibility(this@AddressesViewModel, s) },
            View.GONE)!!

    /**
     * The swap flag comes from the rider configuration map. When that map is absent the helper
     * returns null and true is passed as the fallback, so the swap button shows; only an explicit
     * false from the configuration hides it.
     */
    val swapAddressVisibility: Int
        get() {
            return if (resolveOrElseNonNull({ AddressesViewModel.readSwapAddressEnabled(this@AddressesViewModel) }, true) == true)
                View.VISIBLE
            else View.GONE
        }

    /**
     * Uses an is check, so subclasses of SetOriginState also count here.
     */
    fun isInSetOriginState(): Boolean {
        return getCurrentState() is SetOriginState
    }

    /**
     * Compares the exact class, so unlike isInSetOriginState a subclass of SetDestinationState
     * returns false, and a null current state returns false because a null class never equals
     * SetDestinationState.
     */
    fun isInSetDestinationState(): Boolean {
        return SetDestinationState::class.java == getCurrentState()?.javaClass
    }

    /**
     * Reads the bottom sheet state from currentPayload rather than from the state handed to the
     * lambda; outside an IdleState the answer is false.
     */
    fun isBottomSheetCollapsed(): Boolean {
        return ifStateReturnOrElse(IdleState::class.java,
            { idleState: IdleState<*> -> AddressesViewModel.isBottomSheetCollapsedInState(this, idleState) },
            false)!!
    }

    /** Brings the expanded pickup and dropoff sheet back down to its collapsed height. */
    fun collapseAddressView(addressBottomView: AddressBottomView) {
        addressBottomView.showViewType(BottomSheetBehavior.STATE_COLLAPSED, AddressBottomView.ViewType.PICKUP_DROPOFF)
    }

    /**
     * VISIBLE when the bottom sheet is expanded or the current state is a SetDestinationState,
     * subclasses included, and GONE otherwise; states other than IdleState also give GONE.
     */
    val addressSuggestionsListVisibility: Int
        get() {
            val integer : Int? = ifStateReturnOrElse(IdleState::class.java,
                { idleState: IdleState<*> -> AddressesViewModel.readSuggestionsListVisibility(this@AddressesViewModel, idleState) },
                View.GONE)
            LOGGER.debug("getAddressSuggestionsListVisibility " + (integer == View.VISIBLE))
            return integer!!
        }

    /**
     * The origin suggestions show only while the sheet is not fully expanded and the current state
     * is not a SetOriginState; a collapsed or half-expanded sheet in an edit state, for example,
     * shows them.
     */
    val originSuggestionsVisibility:Int
        get() {
            return if (!isBottomSheetExpanded() && getCurrentState() !is SetOriginState)
                View.VISIBLE
            else View.GONE
        }

    /**
     * GONE when the sheet is not expanded and either the state is not a SetDestinationState or the
     * sheet is collapsed. It therefore shows when the sheet is expanded, or in a
     * SetDestinationState whose sheet is neither expanded nor collapsed, such as the half-expanded
     * height.
     */
    val dropoffConfirmVisibility:Int
        get(){
            return if (!isBottomSheetExpanded() && (getCurrentState() !is SetDestinationState || isBottomSheetCollapsed()))
                View.GONE
            else View.VISIBLE
        }

    /**
     * Help and support actions flagged in the core payload force ANIMATE_GONE; otherwise the
     * state's own addressesViewVisibility is used. Both are read through getState(), not from the
     * lambda's argument, and non-idle states give ANIMATE_GONE.
     */
    val animatedVisibility: AnimatedVisibility
        get() {
            val visibility = ifStateReturnOrElse(IdleState::class.java,
                { state: IdleState<*> -> AddressesViewModel.readAnimatedVisibility(this@AddressesViewModel, state) }, AnimatedVisibility.ANIMATE_GONE)
            LOGGER.debug("getAnimatedVisibility $visibility")
            return visibility!!
        }

    /**
     * Returns this so the call can be chained after construction; passing null stops camera
     * requests from reaching the view.
     */
    fun setCameraAnimationObserver(cameraAnimationObserver: Observer<CameraAnimationParams>?): AddressesViewModel {
        this.cameraAnimationObserver = cameraAnimationObserver
        return this
    }

    /**
     * Like the other click handlers here, the View parameter only fits the binding signature and
     * is not read; the state machine decides what the swap does.
     */
    fun onSwapOriginAndDestinationClick(view: View?) {
        getStateMachine().dispatch(Event.Builder(
            ClickSwapOriginAndDestinationEvent::class.java))
    }

    /**
     * Dispatches the finished event that pairs with ClickSwapOriginAndDestinationEvent; the state
     * machine, not this method, decides what changes when it arrives.
     */
    fun onSwapFinished() {
        getStateMachine().dispatch(Event.Builder(
            SwapOriginAndDestinationFinishedEvent::class.java))
    }

    /**
     * The payload is the origin POI while in a SetOriginState and the destination POI otherwise;
     * it can be null, since both reads go through ObjectUtils.resolveOrNull.
     */
    fun onPoiSelectedClick(view: View?) {
        getStateMachine().dispatch(Event.Builder(PoiSelectedEvent::class.java).setPayload(poiEntityForSelection))
    }

    /**
     * Edit states supply the origin input text from an EditIdleAddressStatePayload, which the
     * helper casts without a check; any other state gives an empty string.
     */
    val originInputText: String
        get() = ifInterfaceReturnOrElse(EditIdleAddressStateInterface::class.java,
            { s: EditIdleAddressStateInterface ->
                AddressesViewModel.readOriginInputTextOfState(
                    s
                )
            }, "")!!

    /**
     * Picks the side by isInSetOriginState, so every state that is not a SetOriginState, edit
     * states included, reads the destination POI.
     */
    private val poiEntityForSelection: PoiEntity?
        get() = if (isInSetOriginState()) {
            ObjectUtils.resolveOrNull { AddressesViewModel.readOriginPoiEntity(this) }
        } else ObjectUtils.resolveOrNull { AddressesViewModel.readDestinationPoiEntity(this) }

    val isOriginAutoCompleteRunning: Boolean
        get() = ifStateReturnOrElse(RequestingOriginAddressAutoCompleteState::class.java,
            { s: RequestingOriginAddressAutoCompleteState ->
                AddressesViewModel.isOriginAutoCompleteRunningInState(
                    s
                )
            }, true)!!
    /**
     * The localized "where would you like to go" prompt is both the fallback for non-idle states
     * and the text used when the destination address or its defaultAddress is missing or empty, so
     * a payload without a destination still shows the prompt.
     */
    val destinationAddressText: String
        get() {
            val target =
                ViaRiderApplication.getInstance().localizedResources.getString(R.string.where_would_you_like_to_go)
            val text = ifStateReturnOrElse(IdleState::class.java,
                { idleState: IdleState<*> ->
                    AddressesViewModel.readDestinationTextOrFallback(
                        target,
                        this,
                        idleState
                    )
                }, target)
            LOGGER.debug("getDestinationAddressText() $text")
            return text!!
        }
    /**
     * Reads the same destinationInputAddressVisibility field as isDestinationInputVisible,
     * returning the raw View constant instead of a boolean.
     */
    val destinationInputVisibility: Int
        get() = ifInterfaceReturnOrElse(EditIdleAddressStateInterface::class.java,
            { s: EditIdleAddressStateInterface ->
                AddressesViewModel.readDestinationInputVisibility(
                    s
                )
            }, View.GONE)!!

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as not visible.
     */
    fun isDestinationInputVisible(): Boolean {
        val visibility: Int? = ifInterfaceReturnOrElse(EditIdleAddressStateInterface::class.java,
            { s: EditIdleAddressStateInterface ->
                AddressesViewModel.readDestinationInputAddressVisibility(
                    s
                )
            }, View.GONE)
        return visibility != null && visibility == View.VISIBLE
    }

    /**
     * Mirror of isDestinationInputVisible for the origin input, using
     * originInputAddressVisibility.
     */
    fun isOriginInputVisible(): Boolean {
        val visibility: Int? = ifInterfaceReturnOrElse(EditIdleAddressStateInterface::class.java,
            { s: EditIdleAddressStateInterface ->
                AddressesViewModel.readOriginInputVisibility(
                    s
                )
            }, View.GONE)
        return visibility != null && visibility == View.VISIBLE
    }

    /**
     * Hidden only when the sheet is collapsed and the state is not an address-editing state; an
     * edit state keeps it visible at any sheet height.
     */
    val addressBottomVisibility: Int
        get() {
            return if (isBottomSheetCollapsed() && getCurrentState() !is EditIdleAddressStateInterface)
                View.GONE
            else View.VISIBLE
        }

    /**
     * Same field as isOriginInputVisible but returned as the View constant, with a debug log of
     * whether it is VISIBLE.
     */
    val originInputAddressVisibility: Int
        get() {
            val visibility: Int? = ifInterfaceReturnOrElse(EditIdleAddressStateInterface::class.java,
                { s: EditIdleAddressStateInterface ->
                    AddressesViewModel.readOriginInputAddressVisibility(
                        s
                    )
                }, View.GONE)
            LOGGER.debug("getOriginInputAddressVisibility " + (visibility == View.VISIBLE))
            return visibility!!
        }

    /**
     * Any IdleStateInterface state supplies readOnlyOriginAddressVisibility; others give GONE.
     */
    val readOnlyOriginAddressVisibility: Int
        get() {
            val integer: Int? = ifInterfaceReturnOrElse(IdleStateInterface::class.java,
                { stateInterface: IdleStateInterface ->
                    AddressesViewModel.readReadOnlyOriginAddressVisibility(
                        stateInterface
                    )
                }, View.GONE)
            LOGGER.debug("getReadOnlyOriginAddressVisibility " + (integer == View.VISIBLE))
            return integer!!
        }

    /**
     * Inside an IdleState the text comes from resolveDestinationHint: the destination's
     * defaultAddress, or the "tap to look for an address" string, when the user is in zone, and
     * the "tap to search for a pickup address" string when out of zone. Other states get the "tap
     * to look" string.
     */
    val readOnlyDestinationAddressText: String
        get() {
            val integer = ifStateReturnOrElse(IdleState::class.java,
                { idleState: IdleState<*> -> resolveDestinationHint(this, idleState) },
                ViaRiderApplication.getInstance().localizedResources.getString(R.string.tap_to_look_for_an_address)
            )
            val destinationAddressText = integer as String
            LOGGER.debug("getReadOnlyDestinationAddressText() $destinationAddressText")
            return destinationAddressText
        }

    val isEmailVerificationRefreshVisible: Boolean
        get() = ifInterfaceReturnOrElse(RefreshEmailVerificationStateInterface::class.java,
            { s: RefreshEmailVerificationStateInterface ->
                AddressesViewModel.isEmailRefreshEnabledInState(
                    s
                )
            }, true)!!
    /**
     * True only when all three hold: the state is a SetDestinationState or
     * SetDestinationMapMovingState, the user is out of zone, and the sheet is collapsed.
     */
    val isSetDestinationMapStateActive: Boolean
        get() = ObjectUtils.isInstanceOfAny(
            getCurrentState(),
            SetDestinationState::class.java,
            SetDestinationMapMovingState::class.java
        ) && !isUserInZone() && isBottomSheetCollapsed()

    /** 6 is the half-expanded bottom sheet state. */
    val isAddressBottomSheetHalfExpanded: Boolean
        get() = ifStateReturnOrElse(IdleState::class.java,
            { _: IdleState<*> -> 6 == currentPayload.corePayload.bottomSheetState },
            false)!!

    /** The button that confirms the origin shows while the origin is set inside the zone. */
    val originSetVisibility: Int
        get() = ifStateReturnOrElse(SetOriginState::class.java,
            { _: SetOriginState<*> -> if (isUserInZone()) View.VISIBLE else View.GONE },
            View.GONE)!!

    /**
     * Compares the bottom sheet state in currentPayload with the expanded value; false outside an
     * IdleState, so collapsed and half-expanded heights both count as not expanded.
     */
    fun isBottomSheetExpanded() :Boolean{
        return ifStateReturnOrElse(IdleState::class.java,
            { idleState: IdleState<*> -> AddressesViewModel.isBottomSheetExpandedInState(this, idleState) },
            false)!!
    }
    /**
     * Edit states decide the clear button of the destination input; every other state hides it.
     */
    val clearDestinationButtonVisibility: Int
        get() = ifInterfaceReturnOrElse(EditIdleAddressStateInterface::class.java,
            { s: EditIdleAddressStateInterface ->
                AddressesViewModel.readClearDestinationButtonVisibility(
                    s
                )
            }, View.GONE)!!

    /**
     * Same rule for the origin clear button, read from clearOriginInputButtonVisibility.
     */
    val clearOriginButtonVisibility: Int
        get() {
            return ifInterfaceReturnOrElse(EditIdleAddressStateInterface::class.java,
                { s: EditIdleAddressStateInterface ->
                    AddressesViewModel.readClearOriginButtonVisibility(
                        s
                    )
                }, View.GONE)!!
        }
    /**
     * The suggestions progress indicator follows addressesSuggestionsProgressVisibility of an edit
     * state and is hidden elsewhere.
     */
    val addressSuggestionsProgressVisibility: Int
        get() {
            return ifInterfaceReturnOrElse(EditIdleAddressStateInterface::class.java,
                { s: EditIdleAddressStateInterface ->
                    AddressesViewModel.readSuggestionsProgressVisibility(
                        s
                    )
                }, View.GONE)!!
        }

    /**
     * Mirrors destinationAddressText for the origin: the origin address's defaultAddress when
     * non-empty, else the localized "what is your current location" text, which is also the
     * fallback outside an IdleState.
     */
    val originAddressText: String
        get() {
            val origin =
                ViaRiderApplication.getInstance().localizedResources.getString(R.string.what_is_your_current_location)
            return ifStateReturnOrElse(IdleState::class.java,
                { idleState: IdleState<*> ->
                    AddressesViewModel.resolveOriginAddressText(
                        origin, this@AddressesViewModel, idleState
                    )
                }, origin)!!
        }

    /**
     * Null outside an IdleState; inside one the title is read from the account response's email
     * verification state through readWarningTitleFromState.
     */
    val warningTitle: String?
        get() = ifStateReturnOrElse(IdleState::class.java, { state: IdleState<*> -> AddressesViewModel.readWarningTitleFromState(this@AddressesViewModel, state) }, null)

    /**
     * Shows only when the account's email verification state is NOT_VERIFIED and the sheet is
     * collapsed. A missing account, rider account or verification state ends the ?. chain in null,
     * which differs from NOT_VERIFIED, so the banner stays hidden.
     */
    val emailVerificationVisibility: Int
        get() = ifStateReturnOrElse(IdleState::class.java,
            { state: IdleState<*> -> AddressesViewModel.readEmailVerificationVisibility(this@AddressesViewModel, state) },
            View.GONE)!!

    /**
     * Shown only while the sheet is collapsed and the payload reports that plus-one types are
     * loading in the background; a payload that is not an IdleStatePayload counts as not loading.
     */
    val plusOneTypesLoadingVisibility: Int
        get() = ifStateReturnOrElse(IdleState::class.java,
            { state: IdleState<*> -> AddressesViewModel.readPlusOneTypesLoadingVisibility(this@AddressesViewModel, state) },
            View.GONE)!!

    /**
     * Picks the in-zone or out-of-zone pickup title; null outside an IdleState.
     */
    val pickupLocationTitle: String?
        get() = ifStateReturnOrElse(IdleState::class.java,
            { state: IdleState<*> -> AddressesViewModel.readPickupTitleFromState(this@AddressesViewModel, state) },
            null)

    /**
     * Destination input text of an edit state, or an empty string elsewhere.
     */
    val destinationInputAddressText: String
        get() = ifInterfaceReturnOrElse(EditIdleAddressStateInterface::class.java,
            { s: EditIdleAddressStateInterface ->
                AddressesViewModel.readDestinationInputText(
                    s
                )
            }, "")!!

    /**
     * Accessibility text that embeds the current passenger count, which defaults to 1.
     */
    val addPassengerDescription: String
        get() = ViaRiderApplication.getInstance().localizedResources.getString(R.string.talkback_pu_add_passenger,
            getPassengersCount())
    /**
     * Shown only when the sheet is not expanded, more than one passenger is allowed, and the
     * feature toggles do not allow the separate extra-passenger step; a maximum of 1 passenger,
     * for example, hides it at any sheet height.
     */
    val addExtraPassengerVisibility: Int
        get() {
            return if (!isBottomSheetExpanded() && repositoriesContainer
                    .featureToggleRepository
                    .maxAllowedPassengersCount > 1 && !repositoriesContainer
                    .featureToggleRepository
                    .isAddExtraPassengerStepAllowed
            ) {
                View.VISIBLE
            } else View.GONE
        }

    /**
     * Dispatches the add event directly; the view argument is not read.
     */
    fun onAddPassengerClick(view: View?) {
        getStateMachine().dispatch(Event.Builder(
            ClickIdleAddPassengerEvent::class.java))
    }

    fun onRemovePassengerClick(view: View?) {
        getStateMachine().dispatch(Event.Builder(
            ClickIdleRemovePassengerEvent::class.java))
    }

    /**
     * Dispatches the done event for the plus-one types change; when the machine then lands in a
     * set-origin or set-destination state coming from IdleChangePlusOneTypesState, onStateChanged
     * switches the sheet back to the pickup and dropoff view.
     */
    fun onChangePlusOneTypesDone() {
        getStateMachine().dispatch(Event.Builder(
            ClickIdleChangePlusOneTypesDoneEvent::class.java))
    }

    /**
     * Saves the current state under the origin clear key before dispatching the clear event with
     * an empty payload. When the emptied input later reaches onAddressInputChanged, that method
     * pops the key and, finding it, skips its own clear event, so one click yields one
     * ClickClearOriginAddressInputEvent.
     */
    fun onClearOriginInputClick(view: View?) {
        getStateMachine().savePreviousState("via.rider.viewmodel.AddressesViewModel.CLICK_CLEAR_ORIGIN_ADDRESS_INPUT_SAVED_STATE_KEY",
            getCurrentState())
        getStateMachine().dispatch(Event.Builder(
            ClickClearOriginAddressInputEvent::class.java).setPayload(""))
    }

    /**
     * Destination counterpart of onClearOriginInputClick, with its own key so that clearing one
     * side never suppresses the other side's clear event.
     */
    fun onClearDestinationInputClick(view: View?) {
        getStateMachine().savePreviousState("via.rider.viewmodel.AddressesViewModel.CLICK_CLEAR_DESTINATION_ADDRESS_INPUT_SAVED_STATE_KEY",
            getCurrentState())
        getStateMachine().dispatch(Event.Builder(
            ClickClearDestinationAddressInputEvent::class.java).setPayload(""))
    }

    /**
     * Forwards the edit only when the current state is an EditOriginAddressState that does not
     * implement SwapAddressStateInterface, so text written into the field while a swap state is
     * active produces no edit events. start, before and count are passed on but not read
     * downstream.
     */
    fun onOriginInputTextChanged(
        charSequence: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
        LOGGER.debug("AddressPuInput: $charSequence")
        val state = getCurrentState()
        if (state is EditOriginAddressState && state !is SwapAddressStateInterface) {
            onAddressInputChanged(AddressType.PICKUP, charSequence, start, before, count)
        }
    }

    /**
     * Chooses the enabled or disabled add icon from canAddPassenger.
     */
    @DrawableRes
    fun getAddPassengerIconResId(): Int {
        return if (canAddPassenger()) {
            R.drawable.ic_add_passenger_small_black
        } else R.drawable.ic_add_passenger_small_black_disabled
    }

    /**
     * SetOriginState always maps to the pickup icon; every other state, destination and edit
     * states included, gets the dropoff icon.
     */
    @DrawableRes
    fun getSetOnMapIconResId(): Int {
        return ifStateReturnOrElse(SetOriginState::class.java,
            { state: SetOriginState<*> -> AddressesViewModel.readSetOnMapPickupIcon(state) },
            R.drawable.ic_set_on_map_dropoff)!!
    }

    @IntRange(from = 1)
    fun getPassengersCount(): Int {
        val o = ifStateReturnOrElse(IdleState::class.java, { state: IdleState<*> -> AddressesViewModel.readPassengersCountOrDefault(state) }, 1)!!
        return o
    }

    /**
     * Adding is blocked in two cases: one passenger is the maximum and no items are allowed, or
     * the capped passenger count has reached the maximum and items cannot grow, because plus-one
     * items are off or the item count already equals its maximum. Example: max 4 passengers, max 2
     * items, 4 passengers, items on and 1 item gives true; with 2 items it gives false.
     */
    fun canAddPassenger(): Boolean {
        val featureToggleRepository = repositoriesContainer.featureToggleRepository
        val maxAllowedPassengersCount = featureToggleRepository.maxAllowedPassengersCount
        val maxAllowedItemsCount = featureToggleRepository.maxAllowedItemsCount

        // The passengers count is capped at the max allowed passengers count
        val passengersCount = getPassengersCount()
        // With the cap, a payload count above the maximum, say 5 when the maximum is 4, becomes 4
        // and satisfies the equality test below, so an over-limit count still blocks adding.
        val accurateCurrentPassengersCount = Math.min(passengersCount, maxAllowedPassengersCount)
        return !(featureToggleRepository.maxAllowedPassengersCount == 1 && maxAllowedItemsCount == 0 ||
            accurateCurrentPassengersCount == maxAllowedPassengersCount && (!featureToggleRepository.isPlusOneTypesItemsEnabled || getPlusOneItemsCount() == maxAllowedItemsCount))
    }

    /**
     * The icon follows canRemovePassenger in the same way as the add icon follows canAddPassenger.
     */
    @DrawableRes
    fun getRemovePassengerIconResId(): Int {
        return if (canRemovePassenger()) {
            R.drawable.ic_remove_passenger_small_black
        } else R.drawable.ic_remove_passenger_small_black_disabled
    }

    /**
     * Reads the destination-first setting from the settings manager while in an IdleState; false
     * otherwise.
     */
    val isSettingsEnabledInIdle: Boolean
        get() = ifStateReturnOrElse(IdleState::class.java, { state: IdleState<*> -> AddressesViewModel.isSettingsManagerEnabled(this@AddressesViewModel, state) }, false)!!
    /**
     * In a SetOriginState: in zone gives the current-location question, out of zone with an
     * expanded sheet gives the pickup search prompt, and otherwise the out-of-zone text. In other
     * states the fallback applies: out of zone with the sheet not expanded gives the out-of-zone
     * text, else the destination prompt. The fallback expression is computed on every read, even
     * in a SetOriginState.
     */
    val pickupTitleText: String
        get() {
            val integer: Int = ifStateReturnOrElse(SetOriginState::class.java,
                { state: SetOriginState<*> -> AddressesViewModel.readPickupTitleResId(this@AddressesViewModel, state) },
                if (!isUserInZone() && !isBottomSheetExpanded()) R.string.your_current_location_is_ooz else R.string.where_would_you_like_to_go)!!
            return ViaRiderApplication.getInstance().localizedResources.getString(integer)
        }
    /**
     * Accessibility text for the remove button, formatted with the same passenger count.
     */
    val removePassengerDescription: String
        get() = ViaRiderApplication.getInstance().localizedResources.getString(R.string.talkback_pu_remove_passenger,
            getPassengersCount())

    /**
     * Zero outside an IdleState, when the payload is not an IdleStatePayload, or when its count is
     * null.
     */
    @IntRange(from = 0)
    fun getPlusOneItemsCount(): Int {
        val o = ifStateReturnOrElse(IdleState::class.java,
            { state: IdleState<*> -> AddressesViewModel.readPlusOneItemsCountOrDefault(state) },
            0)
        return o!!
    }

    /**
     * Text form of getPassengersCount, so it shows "1" when no count is known.
     */
    fun getPassengersCountText(): String {
        return getPassengersCount().toString()
    }

    /**
     * Removing is blocked when one passenger is the maximum and no items are allowed, or when the
     * capped count is 1 and there is no item to remove, because plus-one items are off or their
     * count is 0. Example: 1 passenger with items on and 2 items gives true; 1 passenger and 0
     * items gives false.
     */
    fun canRemovePassenger(): Boolean {
        val featureToggleRepository = repositoriesContainer.featureToggleRepository
        val maxAllowedPassengersCount = featureToggleRepository.maxAllowedPassengersCount
        val maxAllowedItemsCount = featureToggleRepository.maxAllowedItemsCount

        // The passengers count is capped at the max allowed passengers count
        val passengersCount = getPassengersCount()
        val accurateCurrentPassengersCount = Math.min(passengersCount, maxAllowedPassengersCount)
        return !(maxAllowedPassengersCount == 1 && maxAllowedItemsCount == 0 || accurateCurrentPassengersCount == 1 && ((!featureToggleRepository.isPlusOneTypesItemsEnabled
                || getPlusOneItemsCount() == 0)))
    }

    /**
     * Reads isInZone from an IdleState payload and passes true as the value for any other state.
     */
    fun isUserInZone(): Boolean {
        return ifStateReturnOrElse(IdleState::class.java, { state: IdleState<*> -> AddressesViewModel.isInZone4(state) }, true)!!
    }

    /**
     * Uses fireEvent with no payload rather than dispatching a builder.
     */
    fun onRefreshEmailVerificationClick(view: View?) {
        fireEvent(
            ClickRefreshEmailVerificationEvent::class.java)
    }

    /**
     * PICKUP and FAVORITE are both added as origin favorites; DROPOFF and any other type go in as
     * destination favorites.
     */
    fun onSuggestionSelectedForFavorite(
        addressSuggestion: SerializableSuggestion?,
        addressType: AddressType
    ) {
        addSuggestionToFavorites(addressSuggestion,
            AddressType.PICKUP == addressType || AddressType.FAVORITE == addressType)
    }

    /**
     * Asks the view to recompute the peek height. The second argument is true unless the current
     * state implements SetOnMapInterface or MapMovingStateInterface; the other arguments are
     * fixed.
     */
    fun updateBottomSheetHeight() {
        val isNotMapState = !ObjectUtils.isInstanceOfAny(getCurrentState(),
            SetOnMapInterface::class.java, MapMovingStateInterface::class.java)

        doViewAction(ViewAction("calculate_height_view_action",
            PeekHeightViewAction(0, isNotMapState, false, false)
            )
        )
    }

    /**
     * Checks again that an address edit state is current. Empty text becomes a clear event, unless
     * the clear button already sent one, and non-empty text becomes an edited event carrying the
     * text. start, before and count are not used.
     */
    private fun onAddressInputChanged(
        addressType: AddressType, s: CharSequence,
        start: Int, before: Int, count: Int
    ) {
        if (ObjectUtils.isInstanceOfAny(getCurrentState(),
                EditOriginAddressState::class.java, EditDestinationAddressState::class.java)) {
            val text = if (TextUtils.isEmpty(s.toString())) "" else s.toString()
            when (addressType) {
                // popSavedPreviousStateByKey takes the entry away as it reads it, so only the
                // first empty input after a clear-button click is skipped; a later manual deletion
                // down to empty sends the clear event normally.
                AddressType.PICKUP -> if (TextUtils.isEmpty(text)) {
                    // Skip the clear event when the input was cleared by the clear button
                    if (StateMachineHolder.getInstance()
                            .popSavedPreviousStateByKey("via.rider.viewmodel.AddressesViewModel.CLICK_CLEAR_ORIGIN_ADDRESS_INPUT_SAVED_STATE_KEY")
                        == null) {
                        getStateMachine().dispatch(Event.Builder(ClickClearOriginAddressInputEvent::class.java))
                    }
                } else {
                    // Sent on every non-empty change; the 400 ms debounce happens only if the
                    // machine then enters RequestingOriginAddressAutoCompleteState and
                    // onStateChanged calls scheduleAddressInputGeocode.
                    getStateMachine().dispatch(Event.Builder(OriginAddressInputEditedEvent::class.java).setPayload(text))
                }
                // Dropoff mirror of the pickup branch, with the destination clear key and
                // DestinationAddressInputEditedEvent; FAVORITE and other types fall into the empty
                // else branch.
                AddressType.DROPOFF -> if (TextUtils.isEmpty(text)) {
                    if (StateMachineHolder.getInstance()
                            .popSavedPreviousStateByKey("via.rider.viewmodel.AddressesViewModel.CLICK_CLEAR_DESTINATION_ADDRESS_INPUT_SAVED_STATE_KEY")
                        == null) {
                        getStateMachine().dispatch(Event.Builder(ClickClearDestinationAddressInputEvent::class.java))
                    }
                } else {
                    getStateMachine().dispatch(Event.Builder(DestinationAddressInputEditedEvent::class.java).setPayload(text))
                }
                else -> {
                }
            }
        }
    }

    /**
     * A favorite element with an empty name and type 1 or 2 opens FavoritePickupDropoffActivity
     * through a start_activity view action and returns before any analytics or events. Every other
     * suggestion is classified for analytics and, for PICKUP or DROPOFF, dispatched as an origin
     * or destination suggestion click; other address types only record the selection.
     */
    fun onSuggestionClicked(suggestion: SerializableSuggestion, addressType: AddressType,indexInList:Int) {
        val favorite = suggestion.serializableFavorite
        val suggestionType = suggestion.suggestionType

        // A favorite of type 1 or 2 without a name opens the favorite editing screen instead
        if (suggestionType == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT && TextUtils.isEmpty(
                favorite.name
            ) &&
            (favorite.type == 2 || favorite.type == 1)
        ) {
            // The anonymous listener is invoked at once with a null view; the intent is built and
            // sent only inside onSafeClick, whenever SafeClickListener's onClick passes the call
            // through.
            object : SafeClickListener() {
                override fun onSafeClick(view: View?) {
                    val intent = Intent(
                        getApplication<Application>(),
                        FavoritePickupDropoffActivity::class.java
                    )
                    // Extras: action 1, the favorite's own address type, and a flag that the
                    // screen was opened from the suggestions bar.
                    intent.putExtra(
                        "extra.favorite.action",
                        1
                    )
                    intent.putExtra("extra.favorite.address.type", favorite.type)
                    intent.putExtra("extra.start.from.suggestions.bar", true)
                    // 5 travels with the intent inside IntentViewActionPayload; the view, not this
                    // method, starts the activity.
                    doViewAction(ViewAction(
                        "start_activity",
                        IntentViewActionPayload(intent,
                            5)))
                }
            }
                    .onClick(null)
            return
        }
        val isFavoriteSuggestion =
            SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT == suggestion.suggestionType
        val isPlaceSuggestion =
            SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT == suggestion.suggestionType
        val isAirportSuggestion =
            SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT == suggestion.suggestionType
        val isManualSuggestion =
            SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT == suggestion.suggestionType

        // True for any type outside the four named ones, so every suggestion sets exactly one of
        // the five type flags passed to analytics.
        val isOtherSuggestion =
            !isFavoriteSuggestion && !isPlaceSuggestion && !isManualSuggestion && !isAirportSuggestion
        // The request-flow record is taken from the analytics context and filled with the flags,
        // the favorite type, the side and both current input texts, which are null when the
        // payload is not an EditIdleAddressStatePayload; it is pushed back below.
        val requestFlowAnalytics = RequestedPickupDropoffEvent.getFromAnalyticsContext()
        val originInput =
            (getCurrentState()?.payload as? EditIdleAddressStatePayload)?.originAddressInputText
        val destinationInput =
            (getCurrentState()?.payload as? EditIdleAddressStatePayload)?.destinationAddressInputText
        requestFlowAnalytics.setSelectionFromMenu(isFavoriteSuggestion,
         isPlaceSuggestion,
            isOtherSuggestion, isAirportSuggestion,
            isManualSuggestion, suggestion.serializableFavorite.type,
            if (addressType == AddressType.PICKUP) LocationSelectionState.PICKUP else LocationSelectionState.DROPOFF,
            originInput, destinationInput)
        // The side's analytics location type is cleared and the record pushed before dispatching,
        // so whatever the click event triggers sees the updated context; the dropoff branch also
        // records the suggestion with its index in the list.
        when (addressType) {
            AddressType.PICKUP -> {
                addressFinderAnalytics.clearLocationType(AddressType.PICKUP)
                requestFlowAnalytics.pushToAnalyticsContext()
                getStateMachine().dispatch(Event.Builder(
                    ClickOriginSuggestionEvent::class.java).setPayload(suggestion))
            }
            AddressType.DROPOFF -> {
                addressFinderAnalytics.clearLocationType(AddressType.DROPOFF)
                requestFlowAnalytics.selectDropoffSuggestion(suggestion,indexInList,false)
                requestFlowAnalytics.pushToAnalyticsContext()
                getStateMachine().dispatch(Event.Builder(
                    ClickDestinationSuggestionEvent::class.java).setPayload(suggestion))
            }
            else -> {
            }
        }
    }

    /**
     * Destination counterpart of onOriginInputTextChanged, forwarding only from an
     * EditDestinationAddressState that is not a swap state.
     */
    fun onDestinationInputTextChanged(
        charSequence: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
        LOGGER.debug("AddressDoInput: $charSequence")
        val state = getCurrentState()
        if (state is EditDestinationAddressState && state !is SwapAddressStateInterface) {
            onAddressInputChanged(AddressType.DROPOFF, charSequence, start, before, count)
        }
    }

    /**
     * Any IdleStateInterface state supplies the destination address visibility; others hide it.
     */
    fun getDestinationAddressVisibility(): Int {
        return ifInterfaceReturnOrElse(IdleStateInterface::class.java,
            { s: IdleStateInterface -> AddressesViewModel.readDestinationAddressVisibility(s) },
            View.GONE)!!
    }

    /**
     * Hides the soft keyboard first when a view is given, then asks the view to collapse the
     * address sheet with expand set to false; a null view skips only the keyboard step.
     */
    fun onBottomSheetCloseClick(view: View?) {
        if (view != null) {
            KeyboardUtils.hideKeyboard(view.context, view)
        }
        doViewAction(ViewAction("expand_address_view_action",
            false))
    }

    /**
     * Fires the finished event for the POI dismissal animation directly from the click.
     */
    fun onDismissPoiSelectionClick(view: View?) {
        fireEvent(
            ClickDismissPoiSelectionAnimationFinishedEvent::class.java)
    }

    /** The point whose pickup address was last asked for. */
    private var geocodedOrigin: LatLng? = null

    /**
     * Takes the current map location from currentPayload. A missing location becomes (0, 0), and
     * any point with a latitude or longitude of exactly 0.0 is then dropped, so for example (32.1,
     * 0.0) starts no lookup. For pickup the point is stored in geocodedOrigin before the lookup
     * starts; the result or error comes back through dispatchGeocodeResult or onGeocodeError, and
     * silent is passed to the finder unchanged.
     */
    fun requestCurrentMapAddress(addressType: AddressType, silent: Boolean = false) {
        var currentMapLocation = currentPayload.currentMapLocation
        if (currentMapLocation == null) {
            currentMapLocation = LatLng(0.0, 0.0)
        }
        if (currentMapLocation?.lat == 0.0 || currentMapLocation?.lng == 0.0) {
            currentMapLocation = null
        }
        if (currentMapLocation != null) {
            // Stored even if the lookup later fails, so requestAddressIfMoved compares the next
            // origin with this point rather than with the previous state's origin.
            if (addressType == AddressType.PICKUP) geocodedOrigin = currentMapLocation
            addressFinder!!.findAddress(GeocodeRequest(currentMapLocation, addressType),
                { result: FinderResult? -> AddressesViewModel.dispatchGeocodeResult(addressType,
                    this@AddressesViewModel, result
                ) },
                { error: Throwable -> AddressesViewModel.onGeocodeError(this@AddressesViewModel, addressType,
                error
                ) }, silent)
        }
    }

    /**
     * The keyboard is hidden before dispatching, and view must be non-null here, unlike the other
     * click handlers.
     */
    fun onSetOnMapClick(view: View) {
        KeyboardUtils.hideKeyboard(view.context, view)
        getStateMachine().dispatch(Event.Builder(
            ClickSetOnMapEvent::class.java))
    }

    /**
     * Only two states map to a type: EditOriginAddressState to PICKUP and SetDestinationState to
     * DROPOFF; every other state, EditDestinationAddressState included, gives null.
     */
    val currentAddressType: AddressType?
        get() = if (getCurrentState() is EditOriginAddressState) AddressType.PICKUP else if (getCurrentState() is SetDestinationState) AddressType.DROPOFF else null

    /**
     * Shared AddressLocationTypes instance: pickup geocode results are recorded in it, and
     * suggestion clicks and geocode errors clear the entry for their address type.
     */
    protected val addressFinderAnalytics: AddressLocationTypes
        get() = AddressLocationTypes.getInstance()
    /**
     * Focus request flag of the origin input, false outside EditOriginAddressState.
     */
    val isOriginInputFocused: Boolean
        get() = ifStateReturnOrElse(EditOriginAddressState::class.java,
            { s: EditOriginAddressState -> AddressesViewModel.readOriginInputFocus(s) }, false)!!
    /**
     * Focus request flag of the destination input, false outside EditDestinationAddressState.
     */
    val isDestinationInputFocused: Boolean
        get() = ifStateReturnOrElse(EditDestinationAddressState::class.java,
            { s: EditDestinationAddressState -> AddressesViewModel.readDestinationInputFocus(s) },
            false)!!
    /**
     * && binds tighter than ||, so the button hides when the settings flag and an
     * EditOriginAddressState hold together, or the sheet is expanded, or the state is a
     * SetDestinationState, or the user is out of zone; in any other case it shows.
     */
    val originConfirmButtonVisibility: Int
        get() {
            val state = getCurrentState()
            val visibility = if (isSettingsEnabledInIdle && state is EditOriginAddressState || isBottomSheetExpanded() || state is SetDestinationState
                || !isUserInZone()
            ) View.GONE else View.VISIBLE
            LOGGER.debug("geOriginConfirmButtonVisibility: " + (visibility == View.VISIBLE))
            return visibility
        }

    /**
     * Empty text neither schedules nor cancels anything. Otherwise the pending lookup, if any, is
     * removed and a new one posted, so typing "ab" then "abc" within 400 ms starts one lookup, for
     * "abc". Each runnable captures its own text, so removing the old one is what keeps a stale
     * lookup from running.
     */
    fun scheduleAddressInputGeocode(s: String, addressType: AddressType) {
        if (!TextUtils.isEmpty(s)) {
            if (addressInputRunnable != null) {
                handler.removeCallbacks(addressInputRunnable!!)
            }
            addressInputRunnable = Runnable { geocodeAddressInput(this, s, addressType) }
            // Debounces the suggestions request while the user is typing
            handler.postDelayed(
                addressInputRunnable!!,
                400L
            )
        }
    }

    /**
     * Compares the last geocoded pickup point, or the previous state's origin when none was
     * stored, with the new state's origin after rounding both to five decimals, and geocodes the
     * pickup only when the point moved and no polygon was manually selected for the origin.
     */
    private fun requestAddressIfMoved(newState: State<*>, previousState: State<*>) {
        val lastLatLng = geocodedOrigin ?: getOriginLatLngFromState(previousState) // the states share one payload
        // The new state's statePayload must be an IdleStatePayload; the cast throws otherwise.
        val idleStatePayload = newState.statePayload as IdleStatePayload
        val targetLatLng = idleStatePayload.corePayload.originLatLng
        val manuallySelectedAddress = idleStatePayload.corePayload.originManuallySelectedPolygon
        if (isLocationChanged(lastLatLng, targetLatLng) && manuallySelectedAddress == null) {
            requestCurrentMapAddress(AddressType.PICKUP)
        }
    }

    /**
     * Null for payloads that do not implement IPayloadWithCore, which isLocationChanged treats as
     * different from any non-null target.
     */
    private fun getDestinationLatLngFromState(state: State<*>): LatLng? {
        val payload = state.statePayload
        return if (payload is IPayloadWithCore) {
            payload.corePayload.destinationLatLng
        } else null
    }

    /**
     * Origin counterpart, used by requestAddressIfMoved when geocodedOrigin is still null.
     */
    private fun getOriginLatLngFromState(state: State<*>): LatLng? {
        val payload = state.statePayload
        return if (payload is IPayloadWithCore) {
            payload.corePayload.originLatLng
        } else null
    }

    /**
     * A non-null suggestion goes to FavoriteSuggestionClickListener, invoked directly with a null
     * view. A null suggestion is logged and answered at once with the matching origin or
     * destination response event and a null payload, so the requesting state still receives a
     * response.
     */
    private fun addSuggestionToFavorites(

        suggestion: SerializableSuggestion?,
        isOrigin: Boolean
    ) {
        if (suggestion != null) {
            FavoriteSuggestionClickListener(suggestion,this,isOrigin).onClick(null)
        } else {
            LOGGER.error("fetchAddressDetailsAndAddToFavorites suggestion is either empty or does not have place id $suggestion")
            sendEventWithPayload( if (isOrigin)
                AddOriginToFavoriteAddressPlaceDetailsResponseEvent::class.java
            else
                AddDestinationToFavoriteAddressPlaceDetailsResponseEvent::class.java,
                    null
            )
        }
    }

    /**
     * Rounds copies of both points to five decimals and compares them with !=, so equality rests
     * on LatLng's equals. Two nulls count as unchanged and a null against a point as changed.
     * Example: 32.085341 and 32.085344 both round to 32.08534 and count as the same place.
     */
    private fun isLocationChanged(lhs: LatLng?, rhs: LatLng?): Boolean {
        val copyAndRoundLatLng1 = copyAndRoundLatLng(lhs)
        val copyAndRoundLatLng2 = copyAndRoundLatLng(rhs)
        return copyAndRoundLatLng2 != copyAndRoundLatLng1
    }

    /**
     * Builds a new LatLng so the caller's point keeps its full precision; a null input stays null.
     */
    private fun copyAndRoundLatLng(latLng: LatLng?): LatLng? {
        if (latLng == null) {
            return null
        }
        val rounded = LatLng()
        rounded.lat = roundCoordinate(latLng.lat)
        rounded.lng = roundCoordinate(latLng.lng)
        return rounded
    }

    /**
     * Spreads the list into the vararg of isInstanceOfAny; the geocode callbacks pass the
     * supportedCurrentStates list of a response event.
     */
    private fun isInAnyState(states: List<Class<*>>): Boolean {
        return ObjectUtils.isInstanceOfAny(getCurrentState(), *states.toTypedArray())
    }

    /**
     * Falls back when the address is null or its defaultAddress is null or empty, so the caller's
     * prompt replaces any blank address.
     */
    private fun resolveAddressText(address: AddressEntity?, fallbackText: String): String {
        val defaultAddress = address?.defaultAddress
        return if (defaultAddress != null && defaultAddress.isNotEmpty()) defaultAddress else fallbackText
    }

    /**
     * Outside an IdleState each read builds a fresh IdleStatePayload around a new CorePayload, so
     * callers then see whatever defaults those constructors set.
     */
    private val currentPayload: IdleStatePayload
        get() = ifStateReturnOrElse(IdleState::class.java,
            { s: IdleState<*> -> AddressesViewModel.readIdle(s) },
            IdleStatePayload(CorePayload()))

    /**
     * Forwards to the registered observer only; nothing is queued when none is registered.
     */
    private fun animateCamera(params: CameraAnimationParams) {
        cameraAnimationObserver?.onChanged(params)
    }

    /**
     * Fetches details only for a non-null suggestion with a non-empty place id; otherwise no
     * response event is sent. Success sends AddressPlaceDetailsResponseEvent with the detailed
     * suggestion, and failure fires the same event without a payload.
     */
    private fun resolvePlaceDetails(suggestion: SerializableSuggestion?) {
        if (suggestion != null && !TextUtils.isEmpty(suggestion.getPlaceId())) {
            AddressUtils.fetchPlaceDetails(
                getApplication<Application>(), suggestion,
                object : AddressUtils.PlaceDetailsListener {
                    override fun onPlaceDetails(addressSuggestion : SerializableSuggestion) {
                        sendEventWithPayload(
                            AddressPlaceDetailsResponseEvent::class.java,
                            addressSuggestion
                        )
                    }

                    override fun onPlaceDetailsError() {
                        fireEvent(
                            AddressPlaceDetailsResponseEvent::class.java)
                    }
                })
        }
    }

    /**
     * Runs super first, then three independent passes: a chain of which at most one branch runs,
     * covering sheet expansion, geocoding, lookups, place details and camera moves; a second chain
     * for camera moves, origin geocoding and the passenger view; and a last check that collapses
     * an expanded sheet in a set-on-map state. The order of branches inside each chain decides
     * which reaction wins when several conditions hold.
     */
    override fun onStateChanged(
        newState: State<*>,
        previousState: State<*>,
        stateChangeType: SpecificStateChangeListener.StateChangeType
    ) {
        super.onStateChanged(newState, previousState, stateChangeType)
        // Entering an address edit state from a set, set-on-map, manual selection or POI marker
        // state expands the sheet; for the origin editor, coming from
        // UpdatePermittedAreasInClickToEditOriginAddressState also counts. Other entries into the
        // edit states leave the sheet as it is.
        if (isInState(EditOriginAddressState::class.java) && (isPreviousState(SetOriginState::class.java) ||
                    ObjectUtils.isInstanceOfAny(previousState, SetDestinationState::class.java,
                        SetOnMapInterface::class.java, ManualSelectionStateInterface::class.java,
                        UpdatePermittedAreasInClickToEditOriginAddressState::class.java,
                        OriginPoiMarkerSelectedState::class.java, OriginOnMapPoiMarkerSelectedState::class.java))
            || isInState(EditDestinationAddressState::class.java) && (isPreviousState(SetDestinationState::class.java) ||
                    ObjectUtils.isInstanceOfAny(previousState, SetOriginState::class.java,
                        OriginPoiMarkerSelectedState::class.java, SetOnMapInterface::class.java,
                        ManualSelectionStateInterface::class.java, OriginOnMapPoiMarkerSelectedState::class.java))
        ) {
            LOGGER.debug("Expanding bottomSheet")
            doViewAction(ViewAction("expand_address_view_action", true))
        } else if (isInState(EditOriginAddressBackPressedState::class.java) ||
            isInState(EditDestinationAddressBackPressedState::class.java)) {
            // Back-pressed edit states collapse the sheet by sending expand false.
            LOGGER.debug("Collapsing bottomSheet")
            doViewAction(ViewAction("expand_address_view_action", false))
        } else if (SetOnMapOriginState::class.java == newState.javaClass) {
            // An exact SetOnMapOriginState geocodes the pickup only if the origin moved since the
            // last lookup.
            requestAddressIfMoved(newState, previousState)
        } else if (newState is SetOnMapDestinationSelectedState) {
            // Any SetOnMapDestinationSelectedState asks for the dropoff address with silent set to
            // true.
            requestCurrentMapAddress(AddressType.DROPOFF, true)
        } else if (SetOnMapDestinationState::class.java == newState.javaClass) {
            // An exact SetOnMapDestinationState compares the previous state's destination with the
            // new one and geocodes the dropoff only when it moved and no polygon was manually
            // selected.
            val lastLatLng = getDestinationLatLngFromState(previousState)
            val idleStatePayload = newState.statePayload as IdleStatePayload
            val targetLatLng = idleStatePayload.corePayload.destinationLatLng
            val manuallySelectedPolygon = idleStatePayload.corePayload.destinationManuallySelectedPolygon
            if (isLocationChanged(lastLatLng, targetLatLng) && manuallySelectedPolygon == null) {
                requestCurrentMapAddress(AddressType.DROPOFF)
            }
        } else if (SetOriginState::class.java == newState.javaClass && (SetOriginMapMovingState::class.java == previousState.javaClass
                    || SetOriginMovingToCurrentLocationState::class.java == previousState.javaClass
                    || SetOnMapOriginMovingToCurrentLocationState::class.java == previousState.javaClass)
            || SetOnMapOriginState::class.java == newState.javaClass
        ) {
            // An exact SetOriginState reached from map moving or from one of the two moves to the
            // current location geocodes the pickup if the point changed.
            requestAddressIfMoved(newState, previousState)
        } else if (isInState(SetDestinationState::class.java) && (SetDestinationMapMovingState::class.java == previousState.javaClass
                    || previousState is SetDestinationMovingToOriginCurrentLocationState)
        ) {
            // A SetDestinationState reached from destination map moving or from the move to the
            // origin's current location runs the origin check, since requestAddressIfMoved
            // compares and geocodes the pickup point.
            requestAddressIfMoved(newState, previousState)
        } else if (isInState(SetDestinationState::class.java) && (SetDestinationMapMovingState::class.java == previousState.javaClass
                    || SetOnMapDestinationState::class.java == previousState.javaClass)
        ) {
            // Because the branch above already takes a previous SetDestinationMapMovingState, this
            // branch is reached with a previous SetOnMapDestinationState, and its second condition
            // then requests the dropoff address whether or not the point moved.
            val lastLatLng = getDestinationLatLngFromState(previousState)
            val idleStatePayload = newState.statePayload as IdleStatePayload
            val targetLatLng = idleStatePayload.corePayload.destinationLatLng
            val manuallySelectedPolygon = idleStatePayload.corePayload.destinationManuallySelectedPolygon
            if (isLocationChanged(lastLatLng, targetLatLng) && manuallySelectedPolygon == null
                || SetOnMapDestinationState::class.java == previousState.javaClass
            ) {
                requestCurrentMapAddress(AddressType.DROPOFF)
            }
        } else if (newState.javaClass == RequestingOriginAddressAutoCompleteState::class.java) {
            // Entering the origin autocomplete state schedules a debounced lookup of the current
            // origin input; empty input schedules nothing.
            val inputText = ifInterfaceReturnOrElse(EditIdleAddressStateInterface::class.java,
                { s: EditIdleAddressStateInterface -> AddressesViewModel.readOriginInputText(s) }, "")
            scheduleAddressInputGeocode(inputText!!, AddressType.PICKUP)
        } else if (newState.javaClass == RequestingDestinationAddressAutoCompleteState::class.java) {
            // Same for the destination autocomplete state, using the destination input text.
            val inputText = ifInterfaceReturnOrElse(EditIdleAddressStateInterface::class.java,
                { s: EditIdleAddressStateInterface -> AddressesViewModel.readDestinationInputTextOfState(s) }, "")
            scheduleAddressInputGeocode(inputText!!, AddressType.DROPOFF)
        } else if (isInState(RequestingOriginAddressPlaceDetailsState::class.java)) {
            // Fetches details for the selected origin suggestion; outside edit states the fallback
            // is null and nothing is fetched.
            resolvePlaceDetails(ifInterfaceReturnOrElse(EditIdleAddressStateInterface::class.java,
                { s: EditIdleAddressStateInterface -> AddressesViewModel.readSelectedOriginSuggestion(s) }, null))
        } else if (isInState(RequestingAddDestinationSuggestionToFavoriteAddressPlaceDetailsState::class.java)
            || isInState(RequestingAddOriginSuggestionToFavoriteAddressPlaceDetailsState::class.java)
        ) {
            // The side follows the requesting state's type, so a destination request adds the
            // suggestion as a destination favorite.
            val isOrigin = newState is RequestingAddOriginSuggestionToFavoriteAddressPlaceDetailsState
            addSuggestionToFavorites(ifInterfaceReturnOrElse(EditIdleAddressStateInterface::class.java,
                { s: EditIdleAddressStateInterface -> AddressesViewModel.readAddToFavoriteSuggestion(s) }, null), isOrigin)
        } else if (newState.javaClass == RequestingDestinationAddressPlaceDetailsState::class.java) {
            // This branch matches the exact class and fires
            // DestinationAddressPlaceDetailsRequestSentEvent once resolvePlaceDetails returns,
            // whether or not a fetch was started.
            resolvePlaceDetails(ifInterfaceReturnOrElse(EditIdleAddressStateInterface::class.java,
                { s: EditIdleAddressStateInterface -> AddressesViewModel.readSelectedDestinationSuggestion(s) }, null))
            fireEvent(DestinationAddressPlaceDetailsRequestSentEvent::class.java)
        } else if (isInState(WaitingForMapMovingToPreviousOriginLocationState::class.java)) {
            // The origin is read through resolveOrNull; only a non-null result is animated, at
            // zoom 17, through cameraAnimationObserver.
            val originLatLng = ObjectUtils.resolveOrNull { AddressesViewModel.getOriginGoogleLatLng(this) }
            if (originLatLng != null) {
                val params = CameraAnimationParams().addLocation(originLatLng).setAnimate(true)
                    .setZoom(17.0f)
                animateCamera(params)
            }
        } else if (isInState(SetOriginMovingToSuggestionLocationState::class.java)
            || isInState(SetDestinationMovingToSuggestionLocationState::class.java)
            || isInState(SetOnMapDestinationMovingToSuggestionLocationState::class.java)
        ) {
            // The keyboard is hidden before the map moves to the selected suggestion: the origin
            // point in SetOriginMovingToSuggestionLocationState, the destination point in the two
            // destination variants.
            doViewAction(ViewAction("set_keyboard_visibility_action", false))
            val targetLatLng = ObjectUtils.resolveOrNull(
                if (isInState(SetOriginMovingToSuggestionLocationState::class.java))
                    Supplier { AddressesViewModel.readOriginGoogleLatLngFromState(newState) }
                else Supplier { AddressesViewModel.readDestinationGoogleLatLngFromState(newState) })
            if (targetLatLng != null) {
                // The payload zoom, or 17 when absent, goes into the position that the finished
                // and canceled events carry; the camera update itself is built at zoom 17, and 400
                // is passed as the last argument.
                val zoom = resolveOrElseNonNull({ AddressesViewModel.readCameraZoomFromState(newState) }, 17.0f)
                val position = CameraPosition.Builder().target(targetLatLng).zoom(zoom).build()
                doViewAction(ViewAction("map_camera_update_action",
                    MapCameraUpdatePayload(
                        CameraUpdateFactory.newCameraPosition(
                            CameraPosition.Builder().target(targetLatLng).zoom(17.0f).build()),
                        LatLngConverter.toViaLatLng(targetLatLng),
                        Event.Builder(MapMoveFinishedEvent::class.java).setPayload(position),
                        Event.Builder(MapMoveCanceledEvent::class.java).setPayload(position),
                        400)))
            }
        }
        // This second chain runs after the first on every change, whichever first branch ran.
        // After a proposal, from the last known location or in manual origin selection, the camera
        // moves to the origin.
        if (isInState(SetDestinationAfterProposalState::class.java)
            || isInState(SetOriginAfterProposalState::class.java)
            || isInState(SetOriginLastKnownLocationState::class.java)
            || isInState(ShowManualSelectionOriginState::class.java)
        ) {
            // Read once so the origin point and zoom below come from the same payload.
            val idleStatePayload = currentPayload
            val originLatLng = ObjectUtils.resolveOrNull { AddressesViewModel.readOriginGoogleLatLngFromPayload(idleStatePayload) }
            if (originLatLng != null) {
                val zoom = resolveOrElseNonNull({ AddressesViewModel.readCameraZoomFromPayload(idleStatePayload) }, 17.0f)
                val position = CameraPosition.Builder().target(originLatLng).zoom(zoom).build()
                doViewAction(ViewAction("map_camera_update_action",
                    MapCameraUpdatePayload(
                        CameraUpdateFactory.newCameraPosition(
                            CameraPosition.Builder().target(originLatLng).zoom(17.0f).build()),
                        LatLngConverter.toViaLatLng(originLatLng),
                        Event.Builder(MapMoveFinishedEvent::class.java).setPayload(position),
                        Event.Builder(MapMoveCanceledEvent::class.java).setPayload(position))))
            }
        } else if (isInState(SetOriginState::class.java) || isInState(SetDestinationState::class.java)) {
            // In any set-origin or set-destination state, a missing origin address triggers a
            // pickup lookup, provided the map location passes the zero checks in
            // requestCurrentMapAddress.
            if (currentPayload.originAddress == null) {
                requestCurrentMapAddress(AddressType.PICKUP)
            }
            // Returning from the plus-one types screen or its error dialog switches the sheet back
            // to the pickup and dropoff view.
            if (ObjectUtils.isInstanceOfAny(previousState, IdleChangePlusOneTypesState::class.java,
                    IdleChangePlusOneTypesErrorDialogState::class.java)) {
                doViewAction(ViewAction("show_change_plus_one_types_view_action",
                    AddressBottomView.ViewType.PICKUP_DROPOFF))
            }
            // When the payload is not ready for a proposal the sheet collapses; in a
            // SetOriginState the map also moves to the origin if the origin and current map
            // location differ after five-decimal rounding.
            if (!(newState.statePayload as IdleStatePayload).isReadyForProposal) {
                LOGGER.debug("Collapsing bottomSheet")
                doViewAction(ViewAction("expand_address_view_action", false))
                if (isInState(SetOriginState::class.java)) {
                    val originLatLng = ObjectUtils.resolveOrNull { AddressesViewModel.readOriginLatLng(this) }
                    val mapLatLng = ObjectUtils.resolveOrNull { AddressesViewModel.readCurrentMapLocation(this) }
                    if (originLatLng != null && mapLatLng != null && isLocationChanged(originLatLng, mapLatLng)) {
                        LOGGER.debug("Origin location $originLatLng is not as map current location $mapLatLng. Move map to new location")
                        val googleStyleLatLng = originLatLng.googleStyleLatLng
                        // As in the other camera moves, the payload zoom, or 17, rides in the
                        // event positions while the camera update uses 17.
                        val zoom = resolveOrElseNonNull({ AddressesViewModel.readCameraZoomLevel(this) }, 17.0f)
                        val position = CameraPosition.Builder().target(googleStyleLatLng).zoom(zoom).build()
                        doViewAction(ViewAction("map_camera_update_action",
                            MapCameraUpdatePayload(
                                CameraUpdateFactory.newCameraPosition(
                                    CameraPosition.Builder().target(googleStyleLatLng).zoom(17.0f).build()),
                                LatLngConverter.toViaLatLng(googleStyleLatLng),
                                Event.Builder(MapMoveFinishedEvent::class.java).setPayload(position),
                                Event.Builder(MapMoveCanceledEvent::class.java).setPayload(position))))
                    }
                }
            }
        } else if (isInState(IdleChangePlusOneTypesState::class.java)) {
            // Entering the plus-one types state switches the sheet to the change passengers view.
            doViewAction(ViewAction("show_change_plus_one_types_view_action",
                AddressBottomView.ViewType.CHANGE_PASSENGERS))
        }
        // Checked after both chains: an active view model collapses the sheet when the new state
        // is a set-on-map state and the payload reports the sheet as expanded.
        if (isActive() && newState is SetOnMapInterface && isBottomSheetExpanded()) {
            LOGGER.debug("Collapsing bottomSheet in SetOnMapInterface")
            doViewAction(ViewAction("expand_address_view_action", false))
        }
    }

    /**
     * Each of these three view clicks only dispatches its event; the view argument is not read.
     */
    fun onSearchDestinationClick(view: View?) {
        getStateMachine().dispatch(Event.Builder(
            ClickSearchDestinationAddressViewEvent::class.java))
    }

    fun onDestinationAddressViewClick(view: View?) {
        getStateMachine().dispatch(Event.Builder(
            ClickDestinationAddressViewEvent::class.java))
    }

    fun onOriginAddressViewClick(view: View?) {
        getStateMachine().dispatch(Event.Builder(
            ClickOriginAddressViewEvent::class.java))
    }

    /**
     * Builds the finder and the client when the view model is created; GoogleApiClient.connect()
     * returns at once and connects in the background.
     */
    init {
        addressFinder = AddressFinder(application, AddressFinderConfig(true))
        googleApiClient = GoogleApiClient.Builder(application)
            .addApi(LocationServices.API)
            .addApi(Places.GEO_DATA_API)
            .build()
        googleApiClient.connect()
    }

    /**
     * Helpers take the view model as the object parameter; a few are the callbacks of the
     * asynchronous lookups, and the rest are single-field readers that the getters pass to
     * ifStateReturnOrElse or ifInterfaceReturnOrElse.
     */
    companion object {
        private val LOGGER = ViaLogger.getLogger(AddressesViewModel::class.java)
        /**
         * Builds a throwaway response event just to read its supportedCurrentStates, and
         * dispatches the result only when the current state is among them, so a result arriving
         * after the user moved on is dropped. Pickup results are also recorded in
         * addressFinderAnalytics; the result may be null and is passed through.
         */
        private fun dispatchGeocodeResult(
            addressType: AddressType,
            `object`: AddressesViewModel,
            f: FinderResult?
        ) {
            when (addressType) {
                AddressType.PICKUP -> if (`object`.isInAnyState(
                OriginAddressResponseEvent().supportedCurrentStates)) {
                    `object`.addressFinderAnalytics.setLocationType(addressType, f)
                    `object`.getStateMachine()
                        .dispatch(Event.Builder(
                            OriginAddressResponseEvent::class.java).setPayload(f))
                }
                AddressType.DROPOFF -> if (`object`.isInAnyState(
                DestinationGeocodeAddressResponseEvent().supportedCurrentStates)) {
                    `object`.getStateMachine()
                        .dispatch(Event.Builder(
                            DestinationGeocodeAddressResponseEvent::class.java).setPayload(f))
                }
                else -> {
                }
            }
        }

        /**
         * Logs the error, clears the analytics entry, and answers with a FinderResult holding
         * localized default text, the default pickup address or the destination prompt, under the
         * same supported-state check as a normal result.
         */
        private fun onGeocodeError(
            `object`: AddressesViewModel,
            addressType: AddressType,
            t: Throwable
        ) {
            LOGGER.error("Unable to geocode address$t")
            `object`.addressFinderAnalytics.clearLocationType(addressType)
            when (addressType) {
                AddressType.PICKUP -> if (`object`.isInAnyState(
                OriginAddressResponseEvent().supportedCurrentStates)) {
                    `object`.getStateMachine()
                        .dispatch(Event.Builder(
                            OriginAddressResponseEvent::class.java).setPayload(
                                FinderResult(ViaRiderApplication.getInstance().localizedResources
                                .getString(R.string.pickup_default_address))
                        )
                        )
                }
                AddressType.DROPOFF -> if (`object`.isInAnyState(
                DestinationGeocodeAddressResponseEvent().supportedCurrentStates)) {
                    `object`.getStateMachine()
                        .dispatch(Event.Builder(
                            DestinationGeocodeAddressResponseEvent::class.java).setPayload(
                                FinderResult(ViaRiderApplication.getInstance().localizedResources
                                    .getString(R.string.where_would_you_like_to_go))
                        )
                        )
                }
                else -> {
                }
            }
        }

        /**
         * Passes the typed text, the city from the city repository, the address type and the
         * client to AddressUtils.reverseGeocode, with handleAddressSuggestions as the callback.
         */
        private fun geocodeAddressInput(
            `object`: AddressesViewModel,
            addressInput: String,
            addressType: AddressType
        ) {
            AddressUtils.reverseGeocode(`object`.getApplication<Application>(), addressInput,
                `object`.repositoriesContainer.cityRepository.city,
                { list: ArrayList<android.location.Address>? -> AddressesViewModel.handleAddressSuggestions(
                    addressInput,
                    addressType,
                    `object`,
                    list
                )
                }, addressType, `object`.googleApiClient)
        }

        /**
         * Drops results that no longer match the input: the typed text in the current payload must
         * equal the text the lookup was made for. Example: a lookup for "Main" that returns after
         * the field reads "Main St" is discarded; a payload that is not an
         * EditIdleAddressStatePayload also discards it.
         */
        private fun handleAddressSuggestions(
            addressInput: String,
            addressType: AddressType,
            `object`: AddressesViewModel,
            list: ArrayList<android.location.Address>?
        ) {
            val payload =
                AddressSuggestionResponseEventPayload(addressInput,
                    list)
            when (addressType) {
                AddressType.PICKUP -> {
                    val inputText =
                        `object`.getCurrentState()?.payload as? EditIdleAddressStatePayload
                    // Only deliver suggestions that still match the current input
                    if (inputText?.originAddressInputText == addressInput) {
                        `object`.sendEventWithPayload(
                            OriginAddressSuggestionsResponseEvent::class.java,
                            payload
                        )
                    }
                }
                AddressType.DROPOFF -> {
                    val destinationText =
                        `object`.getCurrentState()?.payload as? EditIdleAddressStatePayload
                    if (destinationText?.destinationAddressInputText == addressInput) {
                        `object`.sendEventWithPayload(
                            DestinationAddressSuggestionsResponseEvent::class.java,
                            payload
                        )
                    }
                }
                else -> {
                }
            }
        }

        /**
         * BigDecimal.valueOf goes through the double's shortest decimal string, so 34.123455
         * rounds HALF_UP at five places to 34.12346, where the exact binary value could round
         * down.
         */
        private fun roundCoordinate(coordinate: Double): Double {
            return BigDecimal.valueOf(coordinate).setScale(5, RoundingMode.HALF_UP).toDouble()
        }

        /**
         * Casts the edit state's payload without a check; the origin list may be null.
         */
        private fun readOriginSuggestions(s: EditOriginAddressState): List<SerializableSuggestion>? {
            return (s.payload as EditIdleAddressStatePayload).originAddressesSuggestions
        }

        private fun readDestinationSuggestions(s: EditDestinationAddressState): List<SerializableSuggestion>? {
            return (s.payload as EditIdleAddressStatePayload).destinationAddressesSuggestions
        }

        /**
         * Hidden only when the sheet is not expanded and the state is not a SetDestinationState;
         * the idleState argument is not read.
         */
        private fun readSuggestionsListVisibility(`object`: AddressesViewModel, idleState: IdleState<*>): Int {
            return if (!`object`.isBottomSheetExpanded() && `object`.getCurrentState() !is SetDestinationState) {
                View.GONE
            } else View.VISIBLE
        }

        /**
         * With the sheet collapsed, headers are dropped and at most three non-header entries kept
         * in order; any other sheet height gets the full list. Example: [favorite header, A, B,
         * history header, C, D] becomes [A, B, C]. A null or empty list is returned unchanged.
         */
        private fun filterDestinationSuggestions(
            `object`: AddressesViewModel,
            s: SetDestinationState<*>
        ): List<SerializableSuggestion>? {
            val payloadSuggestions = (s.payload as IdleStatePayload).destinationAddressesSuggestions
            if (`object`.isBottomSheetCollapsed()) {
                val filteredSuggestions = ArrayList<SerializableSuggestion>()
                if (!ListUtils.isEmpty(payloadSuggestions)) {
                    for (suggestion in payloadSuggestions!!) {
                        if (!listOf(
                                SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE,
                                SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY,
                                SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION
                            )
                                .contains(suggestion.suggestionType)
                        ) {
                            filteredSuggestions.add(suggestion)
                        }
                        // The size check runs after every item, header or not, and stops the loop
                        // once three entries are kept.
                        if (filteredSuggestions.size >= 3) {
                            break
                        }
                    }
                    return filteredSuggestions
                }
            }
            return payloadSuggestions
        }

        private fun isDestinationAutoCompleteRunningInState(state: RequestingDestinationAddressAutoCompleteState): Boolean {
            return false
        }

        private fun readOriginDescriptionVisibility(idleState: IdleState<*>): Int? {
            return idleState.describeOriginAddressVisibility
        }

        /**
         * Null when the configuration map has not been loaded, which swapAddressVisibility turns
         * into a visible swap button.
         */
        private fun readSwapAddressEnabled(`object`: AddressesViewModel): Boolean? {
            val appConfigurationMap = `object`.repositoriesContainer.riderConfigurationRepository.appConfigurationMap
            return if (appConfigurationMap == null) null else appConfigurationMap.isSwapAddressEnabled()
        }

        /**
         * In zone always wins; out of zone an expanded sheet asks for a pickup search, else the
         * out-of-zone text.
         */
        private fun readPickupTitleResId(`object`: AddressesViewModel, s: SetOriginState<*>): Int {
            return if (`object`.isUserInZone()) {
                R.string.what_is_your_current_location
            } else if (`object`.isBottomSheetExpanded()) {
                R.string.search_for_a_pickup_location
            } else R.string.your_current_location_is_ooz
        }

        /**
         * Help and support actions take priority over the state's own visibility.
         */
        private fun readAnimatedVisibility(
            `object`: AddressesViewModel,
            idleState: IdleState<*>
        ): AnimatedVisibility? {
            return if (`object`.getState().payload.corePayload.isHelpSupportActionsVisible) {
                AnimatedVisibility.ANIMATE_GONE
            } else `object`.getState().addressesViewVisibility
        }

        private fun readDestinationAddressVisibility(s: IdleStateInterface): Int? {
            return s.destinationAddressVisibility
        }

        private fun readSuggestionsProgressVisibility(s: EditIdleAddressStateInterface): Int? {
            return s.addressesSuggestionsProgressVisibility
        }

        private fun readClearDestinationButtonVisibility(s: EditIdleAddressStateInterface): Int? {
            return s.clearDestinationInputButtonVisibility
        }

        private fun readDestinationDescriptionVisibility(idleState: IdleState<*>): Int? {
            return idleState.describeDestinationAddressVisibility
        }

        private fun isOriginAutoCompleteRunningInState(state: RequestingOriginAddressAutoCompleteState): Boolean {
            return false
        }


        /**
         * Unchecked cast; each IdleState read here must carry an IdleStatePayload.
         */
        private fun readIdle(s: IdleState<*>): IdleStatePayload {
            return s.payload as IdleStatePayload
        }

        private fun readOriginPoiEntity(`object`: AddressesViewModel): PoiEntity? {
            return `object`.getState().payload.originPoiEntity
        }

        private fun readDestinationPoiEntity(`object`: AddressesViewModel): PoiEntity? {
            return `object`.getState().payload.destinationPoiEntity
        }

        /**
         * Defaults twice to 0: as the fallback of resolveOrElse and for a null result.
         */
        private fun readPlusOneItemsCountOrDefault(idleState: IdleState<*>): Int {
            val plusOneItemsCount = ObjectUtils.resolveOrElse(
                {
                    AddressesViewModel.readPlusOneItemsCount(
                        idleState
                    )
                }, 0)
            return plusOneItemsCount ?: 0
        }

        /**
         * The as? cast makes a payload of another type yield null, which becomes 0 above.
         */
        private fun readPlusOneItemsCount(idleState: IdleState<*>): Int? {
            return (idleState.payload as? IdleStatePayload)?.plusOneTypesItemsCount
        }

        private fun resolveOriginAddressFromPayload(
            `object`: AddressesViewModel,
            idleState: IdleState<*>,
            currentAddress: String
        ): String? {
            val payload = idleState.payload
            return `object`.resolveAddressText(payload.originAddress, currentAddress)
        }

        private fun readOriginAddressVisibility(s: IdleStateInterface): Int? {
            return s.originAddressVisibility
        }

        private fun readReadOnlyOriginAddressVisibility(s: IdleStateInterface): Int? {
            return s.readOnlyOriginAddressVisibility
        }

        /**
         * Null when the payload has no destination address.
         */
        private fun readDestinationDefaultAddress(idleState: IdleState<*>): String? {
            val payload = idleState.payload
            return payload.destinationAddress?.defaultAddress
        }

        /**
         * The in-zone branch falls back to the "tap to look" text both through resolveOrElse and
         * for a null default address; out of zone the text asks for a pickup address instead.
         */
        private fun resolveDestinationHint(
            `object`: AddressesViewModel,
            idleState: IdleState<*>
        ): String? {
            return if (`object`.isUserInZone()) {
                ObjectUtils.resolveOrElse(
                    {
                       AddressesViewModel.readDestinationDefaultAddress(
                            idleState
                        )
                    },
                    ViaRiderApplication.getInstance().localizedResources
                        .getString(R.string.tap_to_look_for_an_address)
                )
                    ?: ViaRiderApplication.getInstance().localizedResources.getString(R.string.tap_to_look_for_an_address)
            } else ViaRiderApplication.getInstance().localizedResources
                .getString(R.string.tap_to_search_for_a_pickup_address)
        }

        private fun readOriginInputText(s: EditIdleAddressStateInterface): String? {
            return (s.statePayload as EditIdleAddressStatePayload).originAddressInputText
        }


        /**
         * Both the resolveOrElse fallback and the elvis give currentAddress, so the result is
         * never null even though the return type allows it.
         */
        private fun resolveOriginAddressText(
            currentAddress: String, `object`: AddressesViewModel,
            idleState: IdleState<*>
        ): String? {
            return ObjectUtils.resolveOrElse(
                {
                    AddressesViewModel.resolveOriginAddressFromPayload(
                        `object`,
                        idleState,
                        currentAddress
                    )
                },
                currentAddress
            ) ?: currentAddress
        }

        private fun readDestinationInputText(s: EditIdleAddressStateInterface): String? {
            return (s.statePayload as EditIdleAddressStatePayload).destinationAddressInputText
        }

        private fun readDestinationInputTextOfState(s: EditIdleAddressStateInterface): String? {
            return (s.statePayload as EditIdleAddressStatePayload).destinationAddressInputText
        }

        private fun readDestinationAddressFromPayload(
            `object`: AddressesViewModel,
            idleState: IdleState<*>,
            currentAddress: String
        ): String? {
            val payload = idleState.payload
            return `object`.resolveAddressText(payload.destinationAddress, currentAddress)
        }

        /**
         * Same double fallback as resolveOriginAddressText, for the destination with the prompt
         * text.
         */
        private fun readDestinationTextOrFallback(
            target: String,
            `object`: AddressesViewModel,
            idleState: IdleState<*>
        ): String? {
            return ObjectUtils.resolveOrElse(
                {
                    AddressesViewModel.readDestinationAddressFromPayload(
                        `object`,
                        idleState,
                        target
                    )
                }, target) ?: target
        }

        private fun readClearOriginButtonVisibility(s: EditIdleAddressStateInterface): Int? {
            return s.clearOriginInputButtonVisibility
        }

        private fun readOriginInputTextOfState(s: EditIdleAddressStateInterface): String? {
            return (s.statePayload as EditIdleAddressStatePayload).originAddressInputText
        }

        private fun readDestinationInputAddressVisibility(s: EditIdleAddressStateInterface): Int? {
            return s.destinationInputAddressVisibility
        }

        private fun readDestinationInputFocus(s: EditDestinationAddressState): Boolean? {
            return s.needFocusOnDestinationInputTextFocus
        }

        private fun readDestinationInputVisibility(s: EditIdleAddressStateInterface): Int? {
            return s.destinationInputAddressVisibility
        }

        private fun readOriginInputFocus(s: EditOriginAddressState): Boolean? {
            return s.needFocusOnOriginInputTextFocus
        }

        private fun readOriginInputVisibility(s: EditIdleAddressStateInterface): Int? {
            return s.originInputAddressVisibility
        }

        private fun readOriginInputAddressVisibility(s: EditIdleAddressStateInterface): Int? {
            return s.originInputAddressVisibility
        }

        private fun readOriginSetVisibility(`object`: AddressesViewModel, s: SetOriginState<*>): Int {
            return if (`object`.isUserInZone()) View.VISIBLE else View.GONE
        }

        private fun readOriginOutOfZoneVisibility(`object`: AddressesViewModel, s: SetOriginState<*>): Int {
            return if (`object`.isUserInZone()) View.GONE else View.VISIBLE
        }

        private fun readWarningTitleFromState(
            `object`: AddressesViewModel,
            idleState: IdleState<*>
        ): String? {
            return ObjectUtils.resolveOrNull { AddressesViewModel.readWarningTitleText(`object`) }
        }

        /**
         * Every step of the account chain is unwrapped with !!, and readWarningTitleFromState
         * wraps this call in resolveOrNull.
         */
        private fun readWarningTitleText(`object`: AddressesViewModel): String? {
            return `object`.repositoriesContainer
                .responseManager
                .getAccountResponse()!!
                .riderAccount!!
                .emailVerificationState!!
                .warningTitle
        }

        private fun isEmailRefreshEnabledInState(revsi: RefreshEmailVerificationStateInterface): Boolean {
            return false
        }

        /**
         * Any verification state other than NOT_VERIFIED, null included, hides the banner; a sheet
         * that is not collapsed hides it too.
         */
        private fun readEmailVerificationVisibility(
            `object`: AddressesViewModel,
            idleState: IdleState<*>
        ): Int {
            return if (VerificationState.NOT_VERIFIED != `object`.repositoriesContainer
                    .responseManager
                    .getAccountResponse()?.riderAccount?.emailVerificationState?.state
                || !`object`.isBottomSheetCollapsed()
            ) View.GONE else View.VISIBLE
        }

        /**
         * Both conditions are needed: a collapsed sheet and a background-loading flag that is
         * exactly true.
         */
        private fun readPlusOneTypesLoadingVisibility(
            `object`: AddressesViewModel,
            idleState: IdleState<*>
        ): Int {
            return if (`object`.isBottomSheetCollapsed() &&
                (`object`.getState().payload as? IdleStatePayload)?.isPlusOneTypesLoadingInTheBackground == true
            ) View.VISIBLE else View.GONE
        }

        private fun readSetOnMapPickupIcon(s: SetOriginState<*>): Int {
            return R.drawable.ic_set_on_map_pickup
        }

        private fun readPickupTitleFromState(
            `object`: AddressesViewModel,
            idleState: IdleState<*>
        ): String? {
            return if (`object`.isUserInZone()) {
                ViaRiderApplication.getInstance().localizedResources
                    .getString(R.string.set_pickup_location_title)
            } else ViaRiderApplication.getInstance().localizedResources
                .getString(R.string.set_pickup_location_title_ooz)
        }

        /**
         * Default 1 applies both as the resolveOrElse fallback and for a null count.
         */
        private fun readPassengersCountOrDefault(idleState: IdleState<*>): Int {
            val passengersCount =
                ObjectUtils.resolveOrElse({ AddressesViewModel.readPassengersCount(idleState) }, 1)
            return passengersCount ?: 1
        }

        private fun readPassengersCount(idleState: IdleState<*>): Int? {
            return idleState.payload.passengersCount
        }

        /**
         * Returns the payload's nullable flag unchanged.
         */
        private fun isInZone4(idleState: IdleState<*>): Boolean? {
            return idleState.payload.isInZone
        }

        // 4 is the collapsed bottom sheet state
        private fun isBottomSheetCollapsedInState(
            `object`: AddressesViewModel,
            idleState: IdleState<*>
        ): Boolean {
            // Reads currentPayload instead of the idleState argument.
            return 4 == `object`.currentPayload.corePayload.bottomSheetState
        }

        // 3 is the expanded bottom sheet state
        private fun isBottomSheetExpandedInState(
            `object`: AddressesViewModel,
            idleState: IdleState<*>
        ): Boolean {
            // Also reads currentPayload rather than the idleState argument.
            return 3 == `object`.currentPayload.corePayload.bottomSheetState
        }

        private fun isSettingsManagerEnabled(
            `object`: AddressesViewModel,
            idleState: IdleState<*>
        ): Boolean {
            // Ignores the state argument; the value comes from the destination-first setting.
            return `object`.repositoriesContainer.settingsManager.isDestinationFirst()
        }

        /**
         * The origin point is unwrapped with !!, so onStateChanged calls this through
         * resolveOrNull.
         */
        private fun readOriginGoogleLatLngFromState(newState: State<*>): com.google.android.gms.maps.model.LatLng {
            val idleStatePayload = newState.payload as IdleStatePayload
            return idleStatePayload.originLatLng!!.googleStyleLatLng
        }

        private fun readOriginGoogleLatLngFromPayload(idleStatePayload: IdleStatePayload): com.google.android.gms.maps.model.LatLng {
            return idleStatePayload.originLatLng!!.googleStyleLatLng
        }

        /**
         * Destination counterpart, also unwrapped with !!.
         */
        private fun readDestinationGoogleLatLngFromState(newState: State<*>): com.google.android.gms.maps.model.LatLng {
            val idleStatePayload = newState.payload as IdleStatePayload
            return idleStatePayload.destinationLatLng!!.googleStyleLatLng
        }

        /**
         * Null when the payload has no zoom; the caller then uses 17.
         */
        private fun readCameraZoomFromState(newState: State<*>): Float? {
            val idleStatePayload = newState.payload as IdleStatePayload
            return idleStatePayload.cameraZoomLevel
        }

        private fun readCameraZoomFromPayload(idleStatePayload: IdleStatePayload): Float? {
            return idleStatePayload.cameraZoomLevel
        }

        /**
         * Reads currentPayload twice, once per axis, and unwraps the origin with !! each time.
         */
        private fun getOriginGoogleLatLng(`object`: AddressesViewModel): com.google.android.gms.maps.model.LatLng {
            return com.google.android.gms.maps.model.LatLng(
                `object`.currentPayload.originLatLng!!.lat,
                `object`.currentPayload.originLatLng!!.lng)
        }

        private fun readOriginLatLng(`object`: AddressesViewModel): LatLng? {
            return `object`.currentPayload.originLatLng
        }

        private fun readCameraZoomLevel(`object`: AddressesViewModel): Float? {
            return `object`.currentPayload.cameraZoomLevel
        }

        private fun readCurrentMapLocation(`object`: AddressesViewModel): LatLng? {
            return `object`.currentPayload.currentMapLocation
        }

        /**
         * Reads the suggestion chosen for the favorites flow through an unchecked payload cast.
         */
        private fun readAddToFavoriteSuggestion(s: EditIdleAddressStateInterface): SerializableSuggestion? {
            return (s.statePayload as EditIdleAddressStatePayload).addToFavoriteSuggestion
        }

        private fun readSelectedDestinationSuggestion(s: EditIdleAddressStateInterface): SerializableSuggestion? {
            return (s.statePayload as EditIdleAddressStatePayload).selectedDestinationSuggestion
        }

        private fun readSelectedOriginSuggestion(s: EditIdleAddressStateInterface): SerializableSuggestion? {
            return (s.statePayload as EditIdleAddressStatePayload).selectedOriginSuggestion
        }
    }
}
