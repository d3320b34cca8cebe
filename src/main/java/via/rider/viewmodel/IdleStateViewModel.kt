/*
 * Derives the address bubble's text, colors, icons, marker drawable and visibilities from the
 * state machine's current idle state, and turns bubble taps back into events. Every property is
 * computed on read from getCurrentState(), so values follow the state as soon as it changes and
 * nothing is cached. Most properties branch on isOriginSelectionState, which decides whether the
 * bubble shows the pickup or the destination side. Many also branch on isInZone5, which reads the
 * zone flag only in SetOriginState or SetDestinationState.
 */
package via.rider.viewmodel

import android.app.Application
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import java.util.Arrays
import maacom.saptco.R
import via.rider.ViaRiderApplication
import via.rider.configurations.CustomIcon
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ObjectUtils
import via.rider.repository.SeasonalConfigRepository
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.events.idle.ClickDestinationAddressBubbleViewEvent
import via.rider.statemachine.events.idle.ClickOriginAddressBubbleViewEvent
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.RefreshEmailVerificationSetDestinationState
import via.rider.statemachine.states.idle.RequestingWavToggleInDestinationState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.SetDestinationMapMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginCurrentLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginPoiMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToOriginManualSelectionState
import via.rider.statemachine.states.idle.map.SetOriginMapMovingState
import via.rider.statemachine.states.idle.poi.DestinationPoiPublicTransportWithLineDetailsSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiPublicTransportWithLineDetailsSelectedState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.util.StateDrawableFactory
import via.statemachine.Event

class IdleStateViewModel(application: Application) : ViaRiderStateMachineViewModel<IdleState<*>>(application) {

    /**
     * When the current state is an IdleState, shows its destination default address; a null or
     * empty address, or any other state, falls back to the localized where-to prompt.
     */
    private val destinationHint: String
        get() = this.ifStateReturnOrElse<IdleState<*>, String>(IdleState::class.java, { idleState ->
            val destinationAddress = ObjectUtils.resolveOrNull { idleState.payload.destinationAddress.defaultAddress }
            if (destinationAddress.isNullOrEmpty()) ViaRiderApplication.getInstance().localizedResources.getString(R.string.where_would_you_like_to_go) else destinationAddress
        }, ViaRiderApplication.getInstance().localizedResources.getString(R.string.where_would_you_like_to_go))

    /**
     * Same lookup for the origin address, but outside an IdleState the hint is an empty string
     * rather than the localized pickup prompt.
     */
    private val originHint: String
        get() = this.ifStateReturnOrElse<IdleState<*>, String>(IdleState::class.java, { idleState ->
            val pickupAddress = ObjectUtils.resolveOrNull { idleState.payload.originAddress.defaultAddress }
            if (pickupAddress.isNullOrEmpty()) ViaRiderApplication.getInstance().localizedResources.getString(R.string.pickup_default_address) else pickupAddress
        }, "")

    val addressHint: String
        get() = if (this.isOriginSelectionState) this.originHint else this.destinationHint

    val addressTextColor: Int
        get() = if (this.isInZone5) R.color.color_grey100 else R.color.color_grey70

    val typefaceName: String
        get() = ViaRiderApplication.getInstance().localizedResources.getString(R.string.typeface_regular)

    val addressLabel: String
        get() = if (this.isOriginSelectionState) ViaRiderApplication.getInstance().localizedResources.getString(R.string.current_location) else ViaRiderApplication.getInstance().localizedResources.getString(R.string.destination)

    /**
     * Zone state decides first: outside the zone both sides get the same grey, and only inside it
     * do origin and destination get the primary and accent colors.
     */
    val labelColor: Int
        get() = if (this.isInZone5) {
            if (this.isOriginSelectionState) R.color.colorPrimary else R.color.colorAccent
        } else {
            R.color.color_grey100
        }

    /**
     * Four combinations: for example an origin selection inside the zone yields ic_pu_right_up,
     * while a destination selection outside it yields ic_right_down.
     */
    @get:DrawableRes
    val arrowIconRes: Int
        get() = if (this.isOriginSelectionState) {
            if (this.isInZone5) R.drawable.ic_pu_right_up else R.drawable.ic_right_up
        } else {
            if (this.isInZone5) R.drawable.ic_do_right_down else R.drawable.ic_right_down
        }

    val visibilityForAnimation: AnimatedVisibility
        get() {
            var visibility = AnimatedVisibility.GONE
            // Only recomputed when poiVisibility is View.VISIBLE (0), so outside idle states, or
            // with public transport line details selected, the result stays GONE with no
            // animation.
            if (this.poiVisibility == 0) {
                // ANIMATE_VISIBLE only for the four set and set-on-map states, and only when the
                // state is not also one of the map-moving, edit-address or line-details states;
                // any other state, including those excluded ones, animates out.
                visibility = this.ifStateOfAnyAndIsNotReturnOrElse(listOf(
                        SetOriginState::class.java, SetDestinationState::class.java, SetOnMapOriginState::class.java, SetOnMapDestinationState::class.java),
                        listOf(
                                SetDestinationMapMovingState::class.java, SetOriginMapMovingState::class.java,
                                SetOnMapDestinationMapMovingState::class.java, SetOnMapOriginMapMovingState::class.java,
                                EditOriginAddressState::class.java, EditDestinationAddressState::class.java,
                                OriginPoiPublicTransportWithLineDetailsSelectedState::class.java,
                                DestinationPoiPublicTransportWithLineDetailsSelectedState::class.java),
                        { AnimatedVisibility.ANIMATE_VISIBLE },
                        AnimatedVisibility.ANIMATE_GONE) as AnimatedVisibility
            }
            return visibility
        }

    // Without a current state the disabled marker icon is shown
    val markerIcon: Drawable
        get() = if (this.getCurrentState() != null) {
            // Each enabled pin is paired with the disabled marker by StateDrawableFactory; the
            // destination pin is used only for SetDestinationState and its subtypes, and every
            // other non-origin state gets just the disabled marker.
            if (this.isOriginSelectionState) {
                StateDrawableFactory.create(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.ORIGIN_PIN),
                        SeasonalConfigRepository.getInstance().getIcon(CustomIcon.MARKER_DISABLED, false))
            } else {
                if (this.getCurrentState() is SetDestinationState) {
                    StateDrawableFactory.create(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.DESTINATION_PIN),
                            SeasonalConfigRepository.getInstance().getIcon(CustomIcon.MARKER_DISABLED, false))
                } else {
                    SeasonalConfigRepository.getInstance().getIcon(CustomIcon.MARKER_DISABLED, false)
                }
            }
        } else {
            SeasonalConfigRepository.getInstance().getIcon(CustomIcon.MARKER_DISABLED, false)
        }

    private val isOriginSelectionState: Boolean
        get() {
            // Assumes the current state is an IdleState or null; the cast throws for any other
            // state type.
            val pickupOrDropoffSelectionState = this.getCurrentState() as IdleState<*>?
            return if (pickupOrDropoffSelectionState != null) {
                // Because && binds tighter than ||, the settings flag gates only the
                // destination-state group: with it off, only the seven states in the second list
                // can make this true. The first two checks compare exact classes, so subclasses of
                // SetDestinationState or SetDestinationMapMovingState do not match them, while the
                // instance checks accept subclasses.
                this.repositoriesContainer.settingsManager.shouldShowOriginInDestinationSelection() && (SetDestinationState::class.java == pickupOrDropoffSelectionState.javaClass
                        || SetDestinationMapMovingState::class.java == pickupOrDropoffSelectionState.javaClass
                        || ObjectUtils.isInstanceOfAny(pickupOrDropoffSelectionState,
                        RefreshEmailVerificationSetDestinationState::class.java,
                        RequestingWavToggleInDestinationState::class.java
                )) || ObjectUtils.isInstanceOfAny(pickupOrDropoffSelectionState,
                        SetOriginState::class.java, SetDestinationMovingToOriginFavoriteMarkerState::class.java,
                        SetDestinationAfterProposalState::class.java, SetDestinationMovingToOriginCurrentLocationState::class.java,
                        IdleChangePlusOneTypesState::class.java, SetDestinationMovingToOriginPoiMarkerState::class.java,
                        SetOnMapDestinationMovingToOriginManualSelectionState::class.java
                )
            } else false
        }

    /**
     * Outside SetOriginState and SetDestinationState this is false even when the payload's zone
     * flag is set.
     */
    val isInZone5: Boolean
        get() = this.ifStateOfAnyReturnOrElse(Arrays.asList(SetOriginState::class.java, SetDestinationState::class.java), { castState -> castState.statePayload.isInZone }, false) as Boolean

    // Visible in idle states unless public transport line details are selected
    val poiVisibility: Int
        get() = this.ifStateOfAnyAndIsNotReturnOrElse(listOf(IdleState::class.java),
                listOf(OriginPoiPublicTransportWithLineDetailsSelectedState::class.java, DestinationPoiPublicTransportWithLineDetailsSelectedState::class.java),
                { View.VISIBLE },
                View.GONE) as Int

    /**
     * Unlike isInZone5, reads the zone flag from any IdleState, so it can be true in states where
     * isInZone5 is false.
     */
    val isDestinationInZoneState: Boolean
        get() = this.ifStateReturnOrElse(IdleState::class.java, { castState -> castState.statePayload.isInZone }, false) as Boolean

    val isMapMoving: Boolean
        get() = this.getCurrentState() is MapMovingStateInterface

    /**
     * Chooses the event with the same isOriginSelectionState test that drives the bubble's label
     * and hint, so the tap targets the side the bubble currently shows.
     */
    fun onAddressBubbleClick(view: View?) {
        if (this.isOriginSelectionState) {
            this.getStateMachine().dispatch(Event.Builder(ClickOriginAddressBubbleViewEvent::class.java))
        } else {
            this.getStateMachine().dispatch(Event.Builder(ClickDestinationAddressBubbleViewEvent::class.java))
        }
    }

    companion object {
        private val logger: ViaLogger? = ViaLogger.getLogger(IdleStateViewModel::class.java)
    }
}
