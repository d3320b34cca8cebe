/*
 * Drives the idle map screen's buttons from the rider state machine. Each getter reads the current
 * state. When that state is an IdleState or one of its origin and destination forms, the getter
 * derives text, visibility, clickability or arrow style from the state and its IdleStatePayload;
 * otherwise it returns a fixed fallback. Whether the map centre is in zone steers most of these
 * values. Click handlers work the other way: they clear the stored pickup or dropoff location
 * type, tag analytics and dispatch an event carrying the current map location to the state
 * machine.
 */
package via.rider.viewmodel

import android.app.Application
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View

import androidx.annotation.ColorRes
import androidx.lifecycle.Observer

import com.leanplum.Leanplum

import maacom.saptco.R

import via.rider.AddressLocationTypes
import via.rider.ViaRiderApplication
import via.rider.frontend.error.AuthError
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.managers.KioskModeManager
import via.rider.model.AddressType
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.idle.ClickDestinationOutOfZoneButtonEvent
import via.rider.statemachine.events.idle.ClickOriginOutOfZoneButtonEvent
import via.rider.statemachine.events.idle.ClickSetDestinationEvent
import via.rider.statemachine.events.idle.ClickSetOriginEvent
import via.rider.statemachine.payload.CameraAnimationParams
import via.rider.statemachine.payload.ClickSetOriginEventPayload
import via.rider.statemachine.payload.CorePayload
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.interfaces.IdlePublicTransportationTimetableInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.statemachine.Event

class IdleMapViewModel(application: Application) :
    ViaRiderStateMachineViewModel<IdleState<*>>(application) {

    /**
     * Replaced on each setCameraAnimationObserver call; passing null clears it.
     */
    private var cameraAnimationObserver: Observer<CameraAnimationParams>? = null

    /**
     * Out of zone, the button shows the payload's own text, or the localized out_of_zone string
     * when that text is null or empty. In zone, or outside idle states, it shows the set_dropoff
     * string.
     */
    val dropoffButtonText: String
        get() = ifStateReturnOrElse(
            IdleState::class.java,
            { castState ->
                if (!isInZone) {
                    // Requires the idle state's payload to be an IdleStatePayload; a payload of
                    // any other type makes this cast throw.
                    val payload = castState.payload as IdleStatePayload
                    val outOfZoneText = payload.outOfZoneText
                    return@ifStateReturnOrElse if (TextUtils.isEmpty(outOfZoneText)) ViaRiderApplication.getInstance()
                        .localizedResources.getString(R.string.out_of_zone) else outOfZoneText
                } else {
                    ViaRiderApplication.getInstance().localizedResources.getString(R.string.set_dropoff)
                }
            },
            ViaRiderApplication.getInstance().localizedResources.getString(R.string.set_dropoff)
        ) as String

    /**
     * Taken straight from the idle state with no zone check, unlike originButtonVisibility, and
     * GONE outside idle states. The debug line logs only whether the value equals ANIMATE_VISIBLE.
     */
    val destinationButtonVisibility: AnimatedVisibility
        get() {
            val clickNearestEvent = ifStateReturnOrElse(
                IdleState::class.java,
                { castState -> castState.destinationButtonVisibility },
                AnimatedVisibility.GONE
            ) as  AnimatedVisibility
            logger.debug("getDestinationButtonVisibility: ${clickNearestEvent == AnimatedVisibility.ANIMATE_VISIBLE }")
            return clickNearestEvent
        }

    /**
     * VISIBLE only in an idle state while out of zone. In zone, or in any other state, it is GONE,
     * so the button takes no layout space.
     */
    val oozButtonVisibility: Int
        get() {
            val oozButtonVisibility =
                ifStateReturnOrElse(IdleState::class.java, { if (!isInZone) View.VISIBLE else View.GONE }, View.GONE) as Int
            logger.debug("getOOZButtonVisibility: ${oozButtonVisibility == View.VISIBLE }")
            return oozButtonVisibility
        }

    /**
     * Picks the origin arrow only in SetOriginState; every other state, idle or not, gets the
     * destination arrow. The drawable is loaded from application resources with a null theme.
     */
    val oozArrowDrawable: Drawable
        get() {
            return if (isSetOriginState) {
                getApplication<Application>().resources.getDrawable(R.drawable.ic_origin_ooz_arrow, null)
            } else {
                getApplication<Application>().resources.getDrawable(R.drawable.ic_destination_ooz_arrow, null)
            }
        }

    /**
     * Returns a colour resource id, not a resolved colour. It follows the same choice as the arrow
     * drawable: primary for origin, accent otherwise.
     */
    @get:ColorRes
    val oozArrowColor: Int
        get() = if (isSetOriginState) R.color.colorPrimary else R.color.colorAccent

    /**
     * Uses the same origin/destination split as the arrow, so the dispatched event matches the
     * arrow the rider sees.
     */
    fun onOutOfZoneButtonClick(view: View?) {
        if (isSetOriginState) {
            getStateMachine().dispatch(
                Event.Builder(
                    ClickOriginOutOfZoneButtonEvent::class.java
                )
            )
        } else {
            getStateMachine().dispatch(
                Event.Builder(
                    ClickDestinationOutOfZoneButtonEvent::class.java
                )
            )
        }
    }

    /**
     * Mirrors dropoffButtonText, but uses a safe cast. A payload of another type becomes null,
     * which TextUtils.isEmpty treats as empty, so the out_of_zone string is shown.
     */
    val confirmButtonText: String
        get() = ifStateReturnOrElse(
            IdleState::class.java,
            { castState ->
                if (!isInZone) {
                    val outOfZoneText = (castState.payload as? IdleStatePayload)?.outOfZoneText
                    return@ifStateReturnOrElse if (TextUtils.isEmpty(outOfZoneText)) ViaRiderApplication.getInstance()
                        .localizedResources.getString(R.string.out_of_zone) else outOfZoneText
                } else {
                    return@ifStateReturnOrElse ViaRiderApplication.getInstance().localizedResources.getString(R.string.confirm)
                }
            },
            ViaRiderApplication.getInstance().localizedResources.getString(R.string.confirm)
        ) as String

    /**
     * Only SetOriginState can disable this button; every other state reports true.
     */
    val isSetDestinationButtonClickable: Boolean
        get() = ifStateReturnOrElse(
            SetOriginState::class.java,
            { obj -> obj.setDestinationButtonClickable },
            true
        ) as Boolean

    /**
     * Forced to GONE while out of zone, whatever the idle state asks for.
     */
    val originButtonVisibility: AnimatedVisibility
        get() {
            val clickNearestEvent = ifStateReturnOrElse(
                IdleState::class.java,
                { if (isInZone) it.originButtonVisibility else AnimatedVisibility.GONE },
                AnimatedVisibility.GONE
            ) as AnimatedVisibility
            logger.debug("getOriginButtonVisibility: ${clickNearestEvent == AnimatedVisibility.ANIMATE_VISIBLE }")
            return clickNearestEvent
        }

    /**
     * False in every state other than SetDestinationState, even an in-zone idle one.
     * isSetOriginInZone below is the origin counterpart.
     */
    val isSetDestinationInZone: Boolean
        get() = ifStateReturnOrElse(
            SetDestinationState::class.java,
            { isInZone },
            false
        ) as Boolean

    val isSetOriginButtonClickable: Boolean
        get() = ifStateReturnOrElse(
            SetOriginState::class.java,
            { obj -> obj.setOriginButtonClickable },
            true
        ) as Boolean

    val isSetOriginInZone: Boolean
        get() = ifStateReturnOrElse(
            SetOriginState::class.java,
            { isInZone },
            false
        ) as Boolean

    /**
     * The checks run in order. A timetable state hides the control (GONE). Otherwise, a
     * SetOnMapInterface state shows it unless help/support actions are visible. Any other state
     * gets INVISIBLE, which keeps the control's space. The inner call is an argument, so it is
     * evaluated before the outer check.
     */
    val setOnMapVisibility: Int
        get() = ifInterfaceReturnOrElse(IdlePublicTransportationTimetableInterface::class.java, { idleStatePayload ->
            return@ifInterfaceReturnOrElse View.GONE
        }, ifInterfaceReturnOrElse(SetOnMapInterface::class.java, {
            // Reads the idleStatePayload property, not the outer lambda's parameter of the same
            // name, because this lambda is a separate argument.
            if (idleStatePayload.corePayload.isHelpSupportActionsVisible) View.GONE else View.VISIBLE
        }, View.INVISIBLE)) as Int

    /** The map's location button: shown in the idle states. */
    val visibility: Int
        get() = if (isActive()) View.VISIBLE else View.GONE

    val isSetOriginState: Boolean
        get() = getCurrentState() is SetOriginState

    /**
     * Clears the stored dropoff location type and records the map pin as the dropoff selection
     * option. It then dispatches the event with the current map centre as its payload.
     */
    fun onSetDestinationClick(view: View?) {
        AddressLocationTypes.getInstance().clearLocationType(AddressType.DROPOFF)
        RequestedPickupDropoffEvent.getFromAnalyticsContext()
            .setDropoffSelectionOption("map", "map pin")
        getStateMachine().dispatch(
            Event.Builder(
                ClickSetDestinationEvent::class.java
            ).setPayload(idleStatePayload.currentMapLocation)
        )
    }

    /**
     * Follows the same flow as onSetDestinationClick, but for pickup. The location is wrapped in
     * ClickSetOriginEventPayload, and afterwards the city is fetched for the map location.
     */
    fun onSetOriginClick(view: View?) {
        val currentMapLocation = idleStatePayload.currentMapLocation
        val payload = ClickSetOriginEventPayload(currentMapLocation)
        AddressLocationTypes.getInstance().clearLocationType(AddressType.PICKUP)
        RequestedPickupDropoffEvent.getFromAnalyticsContext()
            .setPickupSelectionOption("map", "map pin")
        getStateMachine().dispatch(
            Event.Builder(
                ClickSetOriginEvent::class.java
            ).setPayload(payload)
        )

        // Failures are routed to onError, which acts only on auth errors.
        fetchCity(
            idleStatePayload.currentMapLocation,
            null,
            { onError(it) },
            false)

        // Leanplum content is refreshed only when the kiosk-mode rollout flag is on.
        if (KioskModeManager.RolloutFlags.isEnabled()) {
            // Update Leanplum
            Leanplum.forceContentUpdate()
        }
    }

    /**
     * Returns this so the call can be chained with other setup.
     */
    fun setCameraAnimationObserver(observer: Observer<CameraAnimationParams>?): IdleMapViewModel {
        cameraAnimationObserver = observer
        return this
    }

    /**
     * Outside idle states this yields a new empty IdleStatePayload, so callers never get null; its
     * fields then hold CorePayload's defaults.
     */
    private val idleStatePayload: IdleStatePayload
        get() = ifStateReturnOrElse(
            IdleState::class.java,
            { castState -> castState.payload as IdleStatePayload },
            IdleStatePayload(CorePayload())
        ) as IdleStatePayload

    /**
     * Only AuthError is forwarded, as an AuthErrorEvent carrying the error; every other API error
     * is dropped.
     */
    private fun onError(e: APIError) {
        if (e is AuthError) {
            dispatchEvent(AuthErrorEvent::class.java, e)
        }
    }

    /**
     * Casts without checking, so it must only be read while the current state is an IdleState, as
     * in the state-specific lambdas above.
     */
    private val isInZone: Boolean get() = (getCurrentState() as IdleState<*>).payload.isInZone

    companion object {
        private val logger = ViaLogger.getLogger(IdleMapViewModel::class.java)
    }
}
