/*
 * Runs the rider's idle map screen from a state machine. On each state change, onStateChanged
 * picks at most one action from the new state: a camera move, a bottom-view request, a visibility
 * refresh or an account refresh. It then checks, apart from that choice, whether the trip is ready
 * for a proposal and whether the active persona changed. UI work leaves as named ViewActions, and
 * camera actions carry the finished and canceled events to send back. Activity results and
 * timetable picks both lead to the same proposal event, with the pickup time moved earlier by the
 * walking time. The visibility LiveData and the getters read the current state and its
 * IdleStatePayload.
 */
package via.rider.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.location.Location
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import java.util.HashMap
import java.util.concurrent.TimeUnit
import via.rider.components.components.AddressBottomView
import via.rider.components.components.timetable.PublicTransportTimetableBottomView
import via.rider.frontend.entity.ride.HeartBeatStatus
import via.rider.frontend.entity.ride.RideDetails
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.error.AuthError
import via.rider.frontend.request.GetAccountRequest
import via.rider.frontend.response.GetAccountResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.infra.model.RequestFailureInvestigation
import via.rider.infra.utils.LocationUtils
import via.rider.infra.utils.ObjectUtils
import via.rider.managers.HeartBeatManager
import via.rider.model.SerializableFavorite
import via.rider.repository.entities.PoiEntity
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.idle.AddedFavoriteFinishedEvent
import via.rider.statemachine.events.idle.ClickIdleChangePlusOneTypesDoneEvent
import via.rider.statemachine.events.idle.ClickIdleEnableLocationServicesDialogNegativeEvent
import via.rider.statemachine.events.idle.ClickIdleEnableLocationServicesDialogPositiveEvent
import via.rider.statemachine.events.idle.ClickRefreshEmailVerificationFinishedEvent
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent
import via.rider.statemachine.events.idle.PoiSelectedEvent
import via.rider.statemachine.events.idle.ShowOriginManualSelectionBeforeProposalEvent
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationFinishedEvent
import via.rider.statemachine.events.map.ClickMapMarkerAnimationCanceledEvent
import via.rider.statemachine.events.map.ClickMapMarkerAnimationFinishedEvent
import via.rider.statemachine.events.map.ClickShowLineDetailsEvent
import via.rider.statemachine.events.map.MapMoveCanceledEvent
import via.rider.statemachine.events.map.MapMoveFinishedEvent
import via.rider.statemachine.events.proposal.preschedule.ClickExitAppDialogNegativeEvent
import via.rider.statemachine.events.proposal.preschedule.ClickExitAppDialogPositiveEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.payload.MapMarkerType
import via.rider.statemachine.payload.MarkerClickPayload
import via.rider.statemachine.payload.PublicTransportTimeTableSelectionPayload
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesErrorDialogState
import via.rider.statemachine.states.idle.IdleEnableLocationServicesDialogState
import via.rider.statemachine.states.idle.IdleExitAppDialogState
import via.rider.statemachine.states.idle.IdleExitAppState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.map.DestinationMapReadyAndMovingState
import via.rider.statemachine.states.idle.map.OriginMapReadyAndMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMapMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginCurrentLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginFavoriteMarkerState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginPoiMarkerState
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOriginMapMovingState
import via.rider.statemachine.states.idle.map.SetOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOriginMovingToFavoriteMarkerState
import via.rider.statemachine.states.idle.poi.DestinationOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.DestinationOnMapPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.DestinationPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.DestinationPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginOnMapPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiMarkerSelectedState
import via.rider.statemachine.states.idle.poi.OriginPoiPublicTransportWithTimetableSelectedState
import via.rider.statemachine.states.idle.suggestions.MapMovingToSelectedDestinationAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.MapMovingToSelectedOriginAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationAfterOriginSetState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginMapMovingState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.interfaces.IdlePublicTransportationLineDetailsInterface
import via.rider.statemachine.states.interfaces.IdlePublicTransportationTimetableInterface
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.statemachine.states.interfaces.MapMovingToManualSelectionStateInterface
import via.rider.statemachine.states.interfaces.MapMovingToPoiStateInterface
import via.rider.statemachine.states.interfaces.MovingToFavoriteMarkerInterface
import via.rider.statemachine.states.interfaces.RefreshEmailVerificationStateInterface
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.statemachine.viewaction.MapCameraUpdatePayload
import via.rider.statemachine.viewaction.PeekHeightViewAction
import via.rider.statemachine.viewaction.IntentViewActionPayload
import via.rider.util.ApiErrorCallback
import via.rider.util.CitySynchronizer
import via.rider.util.LatLngConverter
import via.rider.util.LocationProvider
import via.rider.util.PermissionHelper
import via.smvvm.ViewAction
import via.smvvm.ViewModelHost
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.analytics.AnalyticsContext
import via.statemachine.interfaces.SpecificStateChangeListener
import via.rider.statemachine.analytics.states.prescheduling.PrescheduleTimeslotsStateAnalytics

/**
 * Most members read currentState, so their results depend on which state the machine is in at the
 * moment of the call.
 */
class IdleViewModel(application: Application) : ViaRiderStateMachineViewModel<IdleState<*>>(application), ViewModelHost {

    /**
     * Starts as VISIBLE. refreshVisibility later writes ANIMATE_VISIBLE or ANIMATE_INVISIBLE, and
     * only when the value differs, so observers are not notified again with the same value.
     */
    val visibility = MutableLiveData(AnimatedVisibility.VISIBLE)

    override fun onStateChanged(newState: State<*>, previousState: State<*>?, stateChangeType: SpecificStateChangeListener.StateChangeType) {
        // The base handler runs first. The following if/else chain acts on at most one branch,
        // while the proposal and persona checks after it run on every change.
        super.onStateChanged(newState, previousState, stateChangeType)
        // The exit state ends the screen through a finish_activity action, and no camera work is
        // done for it.
        if (isInState(IdleExitAppState::class.java)) {
            postViewAction(ViewAction("finish_activity"))
        } else if (isInState(OriginMapReadyAndMovingState::class.java) || isInState(DestinationMapReadyAndMovingState::class.java)) {
            // When the map becomes ready and moving, the camera goes to the payload's
            // currentMapLocation at the payload zoom. A null from resolveOrNull skips the move.
            ObjectUtils.resolveOrNull<LatLng?> { getCurrentMapGoogleLatLng(newState) }?.let { latLng ->
                val statePayload = newState.getPayload() as IdleStatePayload
                moveCameraTo(latLng, statePayload.cameraZoomLevel)
            }
        } else if (!isInState(SetOriginMovingToCurrentLocationState::class.java) &&
                !isInState(SetDestinationMovingToCurrentLocationState::class.java) &&
                !isInState(SetDestinationMovingToOriginCurrentLocationState::class.java) &&
                !isInState(SetOnMapDestinationMovingToCurrentLocationState::class.java) &&
                !isInState(SetOnMapOriginMovingToCurrentLocationState::class.java) &&
                !isInState(MapMovingToSelectedOriginAddressSuggestionState::class.java) &&
                !isInState(MapMovingToSelectedDestinationAddressSuggestionState::class.java)) {
            // This chain is reached only outside the seven states that move to the current
            // location or to an address suggestion, which the final else handles. Destination
            // timetable POI states open the timetable bottom view and centre the map on the
            // destination POI.
            if (isInState(DestinationPoiPublicTransportWithTimetableSelectedState::class.java) || isInState(DestinationOnMapPoiPublicTransportWithTimetableSelectedState::class.java)) {
                postViewAction(ViewAction("show_timetable_bottom_view_action", PublicTransportTimetableBottomView.ViewType.TIME_TABLE))
                ObjectUtils.resolveOrNull<LatLng?> { getDestinationPoiLatLng(newState) }?.let { latLng ->
                    val statePayload = newState.getPayload() as IdleStatePayload
                    moveCameraTo(latLng, statePayload.cameraZoomLevel)
                }
            } else if (isInState(OriginPoiPublicTransportWithTimetableSelectedState::class.java) || isInState(OriginOnMapPoiPublicTransportWithTimetableSelectedState::class.java)) {
                // Mirror of the destination case, but it centres the map on the origin POI.
                postViewAction(ViewAction("show_timetable_bottom_view_action", PublicTransportTimetableBottomView.ViewType.TIME_TABLE))
                ObjectUtils.resolveOrNull<LatLng?> { getOriginPoiLatLng(newState) }?.let { latLng ->
                    val statePayload = newState.getPayload() as IdleStatePayload
                    moveCameraTo(latLng, statePayload.cameraZoomLevel)
                }
            } else if (newState is MapMovingToPoiStateInterface && isActive()) {
                // This branch runs only while the view model is active. The POI comes from the
                // origin side for SetOriginState or SetDestinationMovingToOriginPoiMarkerState and
                // from the destination side otherwise. A null POI still goes into the marker
                // payload.
                val poiEntity = if (newState is SetOriginState || newState is SetDestinationMovingToOriginPoiMarkerState) ObjectUtils.resolveOrNull {
                    getOriginPoiEntity2(
                        newState
                    )
                } else ObjectUtils.resolveOrNull { getDestinationPoiEntity2(newState) }
                ObjectUtils.resolveOrNull { getCurrentMapLocation2(newState) }?.let { currentMapLocation ->
                    val markerClickPayload = MarkerClickPayload(MapMarkerType.POI, 0, null, poiEntity, null)
                    // The camera targets the payload's current map location, not the POI's own
                    // coordinates. Zoom falls back to 17 through resolveOrElseNonNull, with no
                    // check for values above 0 as moveCameraTo has. Both result events carry the
                    // same marker payload.
                    val cameraUpdatePayload = MapCameraUpdatePayload(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(LatLngConverter.convertToGoogleLatLng(currentMapLocation)!!).zoom(resolveOrElseNonNull({ getZoomLevelForMarker(newState) }, 17.0f)).build()),
                            currentMapLocation, Event.Builder(ClickMapMarkerAnimationFinishedEvent::class.java).setPayload(markerClickPayload), Event.Builder(ClickMapMarkerAnimationCanceledEvent::class.java).setPayload(markerClickPayload))
                    postViewAction(ViewAction("map_camera_update_action", (cameraUpdatePayload)))
                }
            } else if (newState is MapMovingToManualSelectionStateInterface && isActive()) {
                // Manual-selection states move the camera to the payload's current map location at
                // the payload zoom.
                val statePayload = newState.getPayload() as IdleStatePayload
                ObjectUtils.resolveOrNull { getCurrentMapLocationFromPayload(statePayload) }?.let { currentMapLocation ->
                    val cameraZoomLevel = statePayload.cameraZoomLevel
                    moveCameraTo(LatLngConverter.convertToGoogleLatLng(currentMapLocation)!!, cameraZoomLevel)
                }
                // The keyboard is hidden even when no map location could be resolved.
                postViewAction(ViewAction("set_keyboard_visibility_action", false))
            } else if (isInState(OriginPoiMarkerSelectedState::class.java) || isInState(OriginOnMapPoiMarkerSelectedState::class.java) || isInState(DestinationPoiMarkerSelectedState::class.java) || isInState(DestinationOnMapPoiMarkerSelectedState::class.java)) {
                // Each of the four POI-marker-selected states, whether origin or destination and
                // on-map or not, shows the AddressBottomView in POI_SELECTION mode.
                postViewAction(ViewAction("show_change_plus_one_types_view_action", AddressBottomView.ViewType.POI_SELECTION))
            } else if (isInState(SetOriginMovingToFavoriteMarkerState::class.java) || isInState(SetDestinationMovingToFavoriteMarkerState::class.java) || isInState(SetDestinationMovingToOriginFavoriteMarkerState::class.java) || currentState is MovingToFavoriteMarkerInterface && isActive()) {
                // The origin favourite is used for SetOriginMovingToFavoriteMarkerState and
                // SetDestinationMovingToOriginFavoriteMarkerState, and every other match uses the
                // destination favourite.
                val favorite = if ((newState is SetOriginMovingToFavoriteMarkerState) || isInState(SetDestinationMovingToOriginFavoriteMarkerState::class.java)) ObjectUtils.resolveOrNull { getOriginFavorite(newState) } else ObjectUtils.resolveOrNull { getDestinationFavorite(newState) }
                val latLng2 = ObjectUtils.resolveOrNull<via.rider.frontend.entity.location.LatLng?> { getFavoriteLatLng(favorite) }
                // Nothing is posted unless both the favourite and its coordinates resolve. Unlike
                // the POI branch, the camera here targets the favourite's own coordinates.
                if (latLng2 != null && favorite != null) {
                    // The marker payload carries favorite.type and the favourite itself, and it is
                    // attached to both the finished and the canceled event.
                    val markerClickPayload2 = MarkerClickPayload(MapMarkerType.FAVORITE, favorite.type, null, null, favorite)
                    val cameraUpdatePayload2 = MapCameraUpdatePayload(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(LatLngConverter.convertToGoogleLatLng(latLng2)!!).zoom(
                        resolveOrElseNonNull({ getZoomLevelForFavorite(newState) }, 17.0f)).build()),
                        latLng2, Event.Builder(ClickMapMarkerAnimationFinishedEvent::class.java).setPayload(markerClickPayload2),
                        Event.Builder(ClickMapMarkerAnimationCanceledEvent::class.java).setPayload(markerClickPayload2)
                    )
                    postViewAction(ViewAction("map_camera_update_action", cameraUpdatePayload2))
                }
            } else if (isInState(SetOriginState::class.java) || isInState(SetDestinationState::class.java) ||
                isInState(SetOriginMapMovingState::class.java) || isInState(SetDestinationMapMovingState::class.java) ||
                isInState(SetOnMapDestinationState::class.java)) {
                // These set-origin, set-destination and map-moving states recompute visibility
                // against the payload's current map location rather than a passed device location.
                refreshVisibility(null, (newState.getStatePayload() as IdleStatePayload).currentMapLocation)
            } else if (previousState is IdleState<*> && newState !is IdleState<*>) {
                // When the new state leaves the IdleState family, visibility is recomputed with no
                // explicit location at all.
                refreshVisibility(null, null)
            } else if (isActive() && newState is RefreshEmailVerificationStateInterface) {
                // Email-verification refresh states fetch the account, and the reply returns
                // through onGetAccountSuccess or onGetAccountError.
                callGetAccount()
            }
        } else ObjectUtils.resolveOrNull<LatLng?> { getMapCenterLatLng(newState) }?.let { mapCenterLatLng ->
            val cameraPosition = CameraPosition.Builder().target(mapCenterLatLng).zoom(resolveOrElseNonNull({ getZoomLevelForMap(newState) }, 17.0f).takeIf { it > 0f } ?: 17.0f).build()
            // This final else covers the seven moving-to-current-location and suggestion states.
            // The camera goes to the payload's current map location, and a zoom of 0 or below is
            // replaced by 17: 0 gives 17, while 15.5 stays 15.5. Only this branch sends its action
            // through doViewAction; every other branch uses postViewAction.
            doViewAction(ViewAction("map_camera_update_action", MapCameraUpdatePayload(CameraUpdateFactory.newCameraPosition(cameraPosition), LatLngConverter.toViaLatLng(mapCenterLatLng),
                    Event.Builder(MapMoveFinishedEvent::class.java).setPayload(cameraPosition),
                    Event.Builder(MapMoveCanceledEvent::class.java).setPayload(cameraPosition),)))
            postViewAction(ViewAction("set_keyboard_visibility_action", false))
        }
        // Runs after the chain above on every change. Exact class comparison means subclasses of
        // SetDestinationState or SetOriginState never start the proposal check.
        if (newState.javaClass == SetDestinationState::class.java || newState.javaClass == SetOriginState::class.java) {
            val idleState = newState.getStatePayload() as IdleStatePayload
            if (idleState.isReadyForProposal) {
                val originLatLng = idleState.originLatLng
                // If the origin lies inside a manual-selection polygon and the rider has not
                // picked it manually yet, the flow is sent to manual origin selection. Otherwise,
                // or once the origin was picked manually, the proposal event is sent.
                if (repositoriesContainer.polygonsRepository.getManualSelectionPolygonByLocation(originLatLng.googleStyleLatLng) != null && !idleState.isOriginManuallySelected) {
                    stateMachine.dispatch(Event.Builder(ShowOriginManualSelectionBeforeProposalEvent::class.java))
                } else {
                    sendEvent(DestinationIsReadyForProposalEvent::class.java)
                }
            }
        }
        // A persona change re-syncs feature toggles and reloads the configuration. When
        // ifStateReturnOrElse does not apply, its false default skips both.
        if (ifStateReturnOrElse(IdleState::class.java, { castState -> isActivePersonaChanged(castState as IdleState<*>) }, false) as Boolean) {
            CitySynchronizer.syncFeatureToggles(getApplication<Application>())
            // Configuration errors surface as AuthErrorEvent carrying the APIError, the same event
            // that account-fetch auth errors produce.
            CitySynchronizer.refreshConfigurationWithListener(getApplication<Application>(), object : ApiErrorCallback {
                override fun onError(apiError: APIError) {
                    sendEventWithPayload(AuthErrorEvent::class.java, apiError)
                }
            })
        }
    }

    /**
     * Requests the account for the current whoAmI and cityId with the fourth argument false. The
     * two lambdas route the reply to onGetAccountSuccess or onGetAccountError, and the failure
     * investigation tags the request with this class and a label.
     */
    private fun callGetAccount() {
        GetAccountRequest(whoAmI, cityId, getClientDetails(),
                false, { onGetAccountSuccess(it) }, { onGetAccountError(it) },)
        .setFailureInvestigation(RequestFailureInvestigation(IdleViewModel::class.java, "IdleViewModel: callGetAccount, success",),)
        .send()
    }

    // The camera animates at the requested zoom, or the default zoom when none is given.
    fun moveCameraTo(targetLocation: LatLng, zoomLevel: Float?) {
        // A zoom of 0 or below counts as missing, so 0f and -1f both become 17, while 12.5f is
        // kept. The finished and canceled events both carry this CameraPosition as their payload.
        val cameraPosition = CameraPosition.Builder().target(targetLocation).zoom(zoomLevel?.takeIf { it > 0f } ?: 17.0f).build()
        postViewAction(ViewAction("map_camera_update_action", MapCameraUpdatePayload(CameraUpdateFactory.newCameraPosition(cameraPosition),
                LatLngConverter.toViaLatLng(targetLocation),
                Event.Builder(MapMoveFinishedEvent::class.java).setPayload(cameraPosition),
                Event.Builder(MapMoveCanceledEvent::class.java).setPayload(cameraPosition),)))
    }

    private fun onGetAccountSuccess(response: GetAccountResponse?) {
        // The response is saved before the finished event is sent, so states reacting to that
        // event can read the stored account.
        repositoriesContainer.responseManager.saveAccountResponse(response)
        sendEvent(ClickRefreshEmailVerificationFinishedEvent::class.java)
    }

    private fun onGetAccountError(error: APIError?) {
        // Only an AuthError escalates to AuthErrorEvent. Any other error, or a null, ends the
        // refresh with the same finished event as success, but without saving a response.
        if (error is AuthError) sendEventWithPayload(AuthErrorEvent::class.java, error) else sendEvent(ClickRefreshEmailVerificationFinishedEvent::class.java)
    }

    /**
     * The three dialog states whose buttons map to events through getPositiveEventClass and
     * getNegativeEventClass.
     */
    override fun getDialogStates(): List<Class<*>> = listOf<Class<*>>(IdleExitAppDialogState::class.java, IdleChangePlusOneTypesErrorDialogState::class.java, IdleEnableLocationServicesDialogState::class.java)

    /**
     * The exit and location-services dialogs have negative events. The change-plus-one-types error
     * dialog, like any other state, gets null.
     */
    override fun getNegativeEventClass(fromState: State<*>): Class<out Event<*>>? = if (fromState.javaClass == IdleExitAppDialogState::class.java) ClickExitAppDialogNegativeEvent::class.java else if (fromState.javaClass == IdleEnableLocationServicesDialogState::class.java) ClickIdleEnableLocationServicesDialogNegativeEvent::class.java else null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Request code 5 only reports that adding a favourite finished, and it returns false. Code
        // 15 returns true only for RESULT_OK, and a cancel sends the POI dismiss event and returns
        // false. Every other code returns false.
        super.onActivityResult(requestCode, resultCode, data)
        return if (requestCode == 5) {
            sendEvent(AddedFavoriteFinishedEvent::class.java)
            false
        } else if (requestCode == 15) {
            if (resultCode == Activity.RESULT_OK) {
                if (currentState is SetOriginState) {
                    // In the origin step, an OK result only re-selects the origin POI from the
                    // payload, and no extras are read.
                    stateMachine.dispatch(Event.Builder(PoiSelectedEvent::class.java).setPayload((currentState as IdleState<*>).payload.originPoiEntity))
                } else {
                    // A missing intent or missing extras give -1 for both timestamps and 0 walking
                    // seconds. That produces a manual usage tag and a null pickup time.
                    val timestamp = if (data == null) -1L else data.getLongExtra("public_transport_ride_timestamp", -1L)
                    val endtimestamp = if (data == null) -1L else data.getLongExtra("public_transport_ride_end_timestamp", -1L)
                    val walkingTimeToWlp = if (data == null) 0L else data.getLongExtra("walking_time_to_wlp", 0L)
                    // Analytics for timetable usage
                    val timetableUsage = if (timestamp > 0) "departure_option" else "manual"
                    // Log the analytics
                    val map = HashMap<String, String>()
                    map.put("timetable_usage", timetableUsage)
                    map.put("from_ts", timestamp.toString())
                    map.put("to_ts", endtimestamp.toString())
                    AnalyticsContext.getInstance().addParametersToLog(PrescheduleTimeslotsStateAnalytics::class.java, map)
                    // Pickup is the departure time minus the walking time, converted from seconds
                    // to milliseconds: a departure of 1,000,000 ms with 300 s of walking gives
                    // 700,000 ms. A timestamp of 0 or below yields null.
                    val requestForPickupTimestamp = if (timestamp > 0) (timestamp - TimeUnit.SECONDS.toMillis(walkingTimeToWlp)) else null
                    // The destination POI comes from the current state's payload here, whereas
                    // onPublicTransportTimetableSelected uses the POI it is passed.
                    sendEventWithPayload(DestinationIsReadyForProposalEvent::class.java,
                            PublicTransportTimeTableSelectionPayload(requestForPickupTimestamp, (currentState as IdleState<*>).payload.destinationPoiEntity),)
                }
                true
            } else {
                // A non-OK result dismisses the POI selection through its animation-finished
                // event.
                sendEvent(ClickDismissPoiSelectionAnimationFinishedEvent::class.java)
                false
            }
        } else false
    }

    /**
     * Gives the same outcome as an OK timetable activity result, but with values passed directly
     * instead of read from intent extras. In the origin step it only selects the given POI.
     */
    fun onPublicTransportTimetableSelected(rideTimestamp: Long?, rideEndTimestamp: Long?, poiEntity: PoiEntity?) {
        if (currentState is SetOriginState) {
            stateMachine.dispatch(Event.Builder(PoiSelectedEvent::class.java).setPayload(poiEntity))
        } else {
            // Null timestamps become -1, so analytics records "-1" and the pickup time ends up
            // null.
            val timestamp: Long = rideTimestamp ?: -1
            val endTimestamp: Long = rideEndTimestamp ?: -1
            // Walking time comes from the POI in seconds and is 0 when the POI is null, which
            // makes the pickup time equal to the departure time.
            val walkingTimeToWlp = poiEntity?.walkingTimeToWlp ?: 0L

            // Analytics for timetable usage
            val timetableUsage = if (timestamp > 0) "departure_option" else "manual"
            // Log the analytics
            val map = HashMap<String, String>().apply {
                put("timetable_usage", timetableUsage)
                put("from_ts", timestamp.toString())
                put("to_ts", endTimestamp.toString())
            }
            AnalyticsContext.getInstance()
                .addParametersToLog(PrescheduleTimeslotsStateAnalytics::class.java, map)

            // Example: a departure of 5,000,000 ms with walkingTimeToWlp of 120 gives 5,000,000 −
            // 120,000 = 4,880,000 ms.
            val requestForPickupTimestamp =
                if (timestamp > 0) (timestamp - TimeUnit.SECONDS.toMillis(walkingTimeToWlp)) else null
            sendEventWithPayload(
                DestinationIsReadyForProposalEvent::class.java,
                PublicTransportTimeTableSelectionPayload(requestForPickupTimestamp, poiEntity),
            )
        }
    }

    /**
     * For the location-services dialog, this getter has a side effect: every call also posts a
     * start_activity action that opens the system location settings with request code 19. Unlisted
     * states return null.
     */
    override fun getPositiveEventClass(fromState: State<*>): Class<out Event<*>>? {
        return when {
            fromState.javaClass == IdleExitAppDialogState::class.java -> ClickExitAppDialogPositiveEvent::class.java
            fromState.javaClass == IdleChangePlusOneTypesErrorDialogState::class.java -> ClickIdleChangePlusOneTypesDoneEvent::class.java
            fromState.javaClass == IdleEnableLocationServicesDialogState::class.java -> {
                // This is the platform action string for the system location settings screen.
                val intent = Intent("android.settings.LOCATION_SOURCE_SETTINGS")
                postViewAction(ViewAction("start_activity", IntentViewActionPayload(intent, 19)))
                ClickIdleEnableLocationServicesDialogPositiveEvent::class.java
            }
            else -> null
        }
    }

    /**
     * The same two codes that onActivityResult handles.
     */
    override fun getRequestCodes(): List<Int> = listOf(15, 5)

    fun showLineDetails() = sendEvent(ClickShowLineDetailsEvent::class.java)

    fun refreshVisibility(location: Location?, latLng: via.rider.frontend.entity.location.LatLng?) {
        // Line-details states always give ANIMATE_VISIBLE, other IdleState states go through
        // resolveLocationVisibility, and anything else gives ANIMATE_INVISIBLE. The
        // ifStateReturnOrElse fallback is an argument, so Kotlin evaluates it before the outer
        // call even when the line-details result wins.
        val animatedVisibility = ifInterfaceReturnOrElse(IdlePublicTransportationLineDetailsInterface::class.java, { animateVisibleForLineDetails(it) }, ifStateReturnOrElse(IdleState::class.java, { resolveLocationVisibility(location, latLng, this, it)
        }, AnimatedVisibility.ANIMATE_INVISIBLE)) as AnimatedVisibility
        // Writes only on change. Assigning value calls LiveData setValue, so the call must come
        // from the main thread.
        if (animatedVisibility != visibility.value) visibility.value = animatedVisibility
    }

    /**
     * The distance from Location.distanceTo, in metres, must exceed 5: 3 m gives false and 8 m
     * gives true. A null second location gives false, and a null first location yields 5F, which
     * is not above 5, so it also gives false.
     */
    private fun isLocationChangedSignificantly(location1: Location?, location2: Location?) = location2 != null && (location1?.distanceTo(location2) ?: 5F) > 5F

    fun updateViewHeight(height: Int) {
        // The second PeekHeightViewAction argument is true except in SetOnMapInterface or
        // MapMovingStateInterface states, and the last three flags are fixed.
        postViewAction(ViewAction("calculate_height_view_action", PeekHeightViewAction(height, !ObjectUtils.isInstanceOfAny(currentState, SetOnMapInterface::class.java, MapMovingStateInterface::class.java), false, false, true)))
    }

    /**
     * ANIMATE_VISIBLE comes only from alwaysAnimateVisible, through ifStatesReturnOrElse with
     * IdleState and the two map-moving state classes, and otherwise the result is
     * ANIMATE_INVISIBLE. resolveLocationVisibility needs this result to be visible.
     */
    fun getMapMovingVisibility(): AnimatedVisibility = ifStatesReturnOrElse(IdleState::class.java, listOf<Class<out State<*>?>>(SetOriginMapMovingState::class.java, SetDestinationMapMovingState::class.java), { alwaysAnimateVisible(it) }, AnimatedVisibility.ANIMATE_INVISIBLE)

    fun getTicketToggleButtonVisibility(): Int {
        // The cast accepts null or an IdleState, and any other type of current state throws
        // ClassCastException.
        val state = currentState as IdleState<*>?
        var result = View.GONE
        if (state != null) {
            val stateClass = state.javaClass
            // Exact class checks over nine set-origin, set-destination and set-on-map states, so
            // subclasses do not qualify.
            val validState = (stateClass == SetOriginState::class.java || stateClass == SetDestinationState::class.java || stateClass == SetOnMapOriginState::class.java || stateClass == SetOnMapDestinationState::class.java
                    || stateClass == SetOnMapDestinationMapMovingState::class.java || stateClass == SetOnMapOriginMapMovingState::class.java || stateClass == SetOriginMapMovingState::class.java
                    || stateClass == SetDestinationMapMovingState::class.java || stateClass == SetOnMapDestinationAfterOriginSetState::class.java)
            if (validState) {
                val concessionToggle = ObjectUtils.resolveOrNull { getConcessionToggle(this) }
                // Requires a concession toggle with a concessionId and showOnMap exactly true, so
                // a null showOnMap hides the button.
                var visible = if (concessionToggle != null && concessionToggle.concessionId != null) concessionToggle.showOnMap == true else false
                if (visible) {
                    // With no heartbeat response yet, the button stays visible.
                    val heartBeatResponse = HeartBeatManager.getInstance().lastHeartBeatResponse
                    if (heartBeatResponse != null) {
                        val currentRideDetails = heartBeatResponse.currentRideDetails
                        val pendingRideStatus = heartBeatResponse.pendingRideStatus
                        val status = ObjectUtils.resolveOrNull { getRideDetailsStatus(currentRideDetails) }
                        // An existing ride hides the button unless its status is
                        // PENDING_FOR_ASSIGNMENT or the pending status is SEARCHING_FOR_DRIVER or
                        // NO_AVAILABLE_DRIVER. Example: ride details with an ASSIGNED-like status
                        // and any other pending status result in GONE.
                        if (currentRideDetails != null && status != HeartBeatStatus.PENDING_FOR_ASSIGNMENT && pendingRideStatus != RideStatus.SEARCHING_FOR_DRIVER && pendingRideStatus != RideStatus.NO_AVAILABLE_DRIVER) {
                            visible = false
                        }
                    }
                }
                if (visible) result = View.VISIBLE
            }
        }
        logger.debug("getTicketToggleButtonVisibilityByState $result")
        return result
    }

    fun getPublicTransportationTimetableVisibility(): AnimatedVisibility {
        // ANIMATE_VISIBLE while the current state implements the timetable interface, otherwise
        // ANIMATE_INVISIBLE, and the result is logged before it is returned.
        val anim = ifInterfaceReturnOrElse(IdlePublicTransportationTimetableInterface::class.java, { timetableState ->
                animateVisibleForTimetable(timetableState)
            }, AnimatedVisibility.ANIMATE_INVISIBLE) as AnimatedVisibility
        logger.debug("getPublicTransportationTimetableVisibility $anim")
        return anim
    }
    companion object {

        private val logger = ViaLogger.getLogger(IdleViewModel::class.java)

        /**
         * This getter and the payload getters below cast to IdleStatePayload and throw on a null
         * payload or another type. Every caller wraps them in resolveOrNull or
         * resolveOrElseNonNull.
         */
        private fun getZoomLevelForMarker(newState: State<*>) = (newState.payload as IdleStatePayload).cameraZoomLevel

        /**
         * These three helpers ignore their argument and return ANIMATE_VISIBLE. The calling
         * helper's state or interface check alone decides the outcome.
         */
        private fun alwaysAnimateVisible(state: IdleState<*>?) = AnimatedVisibility.ANIMATE_VISIBLE

        private fun animateVisibleForLineDetails(lineDetailsState: IdlePublicTransportationLineDetailsInterface?) = AnimatedVisibility.ANIMATE_VISIBLE

        private fun animateVisibleForTimetable(timetableState: IdlePublicTransportationTimetableInterface?) = AnimatedVisibility.ANIMATE_VISIBLE

        private fun getDestinationFavorite(newState: State<*>) = (newState.payload as IdleStatePayload).destinationFavorite

        private fun getCurrentMapGoogleLatLng(newState: State<*>) = (newState.payload as IdleStatePayload).currentMapLocation.googleStyleLatLng

        private fun getOriginPoiLatLng(newState: State<*>) = (newState.payload as IdleStatePayload).originPoiEntity.latLng

        private fun getMapCenterLatLng(newState: State<*>) = (newState.payload as IdleStatePayload).currentMapLocation.googleStyleLatLng

        private fun getFavoriteLatLng(favorite: SerializableFavorite?) = favorite?.latLng

        private fun getCurrentMapLocation2(newState: State<*>) = (newState.payload as IdleStatePayload).currentMapLocation

        private fun getRideDetailsStatus(ride: RideDetails?): HeartBeatStatus? = ride?.status

        private fun getOriginFavorite(newState: State<*>) = (newState.payload as IdleStatePayload).originFavorite

        private fun getDestinationPoiEntity2(newState: State<*>) = (newState.payload as IdleStatePayload).destinationPoiEntity

        private fun getOriginPoiEntity2(newState: State<*>) = (newState.payload as IdleStatePayload).originPoiEntity

        private fun getDestinationPoiLatLng(newState: State<*>) = (newState.payload as IdleStatePayload).destinationPoiEntity.latLng

        private fun getZoomLevelForMap(newState: State<*>) = (newState.payload as IdleStatePayload).cameraZoomLevel

        /**
         * Null when the configuration map is absent, which leaves the ticket toggle hidden.
         */
        private fun getConcessionToggle(viewModel: IdleViewModel) = viewModel.repositoriesContainer.riderConfigurationRepository.appConfigurationMap?.let { it.concessionToggle }

        private fun getZoomLevelForFavorite(newState: State<*>) = (newState.payload as IdleStatePayload).cameraZoomLevel

        /**
         * The as? cast turns a payload of another type into false, and a null flag also reads as
         * false.
         */
        private fun isActivePersonaChanged(castState: IdleState<*>) = (castState.payload as? IdleStatePayload)?.isActivePersonaChanged == true

        private fun getCurrentLocationFromState(viewModel: IdleViewModel): via.rider.frontend.entity.location.LatLng? {
            // The !! throws when there is no current state, and the only caller wraps this in
            // resolveOrNull.
            return (viewModel.currentState as IdleState<*>?)!!.statePayload.currentMapLocation
        }

        private fun resolveLocationVisibility(location: Location?, lng: via.rider.frontend.entity.location.LatLng?, viewModel: IdleViewModel, state: IdleState<*>) : AnimatedVisibility {
            // An explicit location wins, and otherwise the LocationProvider singleton's location
            // is used, which may be null.
            val locationByUser = location ?: LocationProvider.getInstance().location
            // The map side uses the given LatLng, or else the current state's map location. Either
            // one is wrapped in a Location so that distanceTo can compare them, and the "gps"
            // provider string serves only as a label.
            val locationByMap = if(lng!=null) Location("gps").apply { this.latitude = lng.lat; this.longitude = lng.lng } else ObjectUtils.resolveOrNull{ getCurrentLocationFromState(viewModel) }.run { this?.let { Location("gps").apply { this.latitude = it.lat; this.longitude = it.lng } } }
            val context = viewModel.getApplication<Application>().baseContext
            val locationServicesEnabled = LocationUtils.isLocationServicesEnabled(context)
            val permissions = PermissionHelper.hasPermissions(context, *PermissionHelper.locationPermissions)
            // The result is visible only when map-moving visibility is ANIMATE_VISIBLE and at
            // least one of three holds: location services are off, location permissions are
            // missing, or a known user location lies more than 5 m from the map location. Example:
            // with services on and permissions granted, 20 m gives ANIMATE_VISIBLE and 2 m gives
            // ANIMATE_INVISIBLE.
            return if ((!locationServicesEnabled || !permissions || locationByUser != null && viewModel.isLocationChangedSignificantly(locationByUser, locationByMap)) && viewModel.getMapMovingVisibility() == AnimatedVisibility.ANIMATE_VISIBLE) AnimatedVisibility.ANIMATE_VISIBLE else AnimatedVisibility.ANIMATE_INVISIBLE
        }

        private fun getCurrentMapLocationFromPayload(idleStatePayload: IdleStatePayload): via.rider.frontend.entity.location.LatLng? {
            return idleStatePayload.currentMapLocation
        }

    }

}
