/*
 * Keeps the service-area polygons on the map in step with the rider trip state machine. A
 * ServiceAreaResponse comes from the polygons repository, either observed in init or fetched and
 * awaited when a map becomes ready. Its coordinates are converted, its merged polygons become the
 * repository's permitted areas, and the result is published as a PolygonUIModel: a world-spanning
 * polygon with the permitted areas cut out as holes, plus border polylines and excluded holes.
 * onStateChanged drives everything else: it narrows permitted areas to those allowed from the
 * origin, recomputes the in-zone status and emits CameraInZoneChangedEvent, requests
 * manual-selection whitelists, toggles visibility and builds camera updates. The local response
 * field and the repository's permittedAreas and excludedAreas are the shared state that every zone
 * check reads, so areas must be updated before zone status is computed.
 */
package via.rider.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.PolyUtil
import com.google.maps.android.SphericalUtil
import io.reactivex.Observable
import maacom.saptco.R
import via.rider.RiderConsts
import via.rider.components.components.AddressBottomView
import via.rider.frontend.entity.location.City
import via.rider.frontend.entity.location.ManualSelectionPolygon
import via.rider.frontend.entity.location.ManualSelectionWhitelistType
import via.rider.frontend.entity.location.PolygonPermissions
import via.rider.frontend.entity.location.ServicePolyline
import via.rider.frontend.response.ManualSelectionWhitelistsResponse
import via.rider.frontend.response.ServiceAreaResponse
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ListUtils
import via.rider.interfaces.HasPaymentViewPayload
import via.rider.interfaces.PayloadWithCore
import via.rider.managers.KioskModeManager
import via.rider.repository.CityRepository
import via.rider.statemachine.events.idle.CameraInZoneChangedEvent
import via.rider.statemachine.events.idle.ClickManualSelectionDestinationListDialogCloseButtonEvent
import via.rider.statemachine.events.idle.ClickManualSelectionOriginListDialogCloseButtonEvent
import via.rider.statemachine.events.idle.ManualSelectionDestinationResponseEvent
import via.rider.statemachine.events.idle.ManualSelectionOriginResponseEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterClickToEditOriginAddressEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent
import via.rider.statemachine.events.idle.UpdatedPermittedAreasInEditOriginAddressEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.payload.InZone
import via.rider.statemachine.payload.InZoneStatus
import via.rider.statemachine.payload.OutOfPermitted
import via.rider.statemachine.payload.OutOfZone
import via.rider.statemachine.payload.PaymentViewPayload
import via.rider.statemachine.states.AuthErrorState
import via.rider.statemachine.states.BaseRiderTripState
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.ManualSelectionInactiveDestinationState
import via.rider.statemachine.states.idle.ManualSelectionInactiveOriginState
import via.rider.statemachine.states.idle.RequestingManualSelectionDestinationPolygonState
import via.rider.statemachine.states.idle.RequestingManualSelectionOriginPolygonState
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.ShowManualSelectionDestinationState
import via.rider.statemachine.states.idle.ShowManualSelectionOriginState
import via.rider.statemachine.states.idle.map.DestinationMapReadyAndMovingState
import via.rider.statemachine.states.idle.map.OriginMapReadyAndMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMapMovingState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToCurrentLocationState
import via.rider.statemachine.states.idle.map.SetDestinationMovingToOriginCurrentLocationState
import via.rider.statemachine.states.idle.map.SetOriginMapMovingState
import via.rider.statemachine.states.idle.map.SetOriginMovingToCurrentLocationState
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState
import via.rider.statemachine.states.idle.suggestions.MapMovingToSelectedOriginAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationAfterOriginSetState
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginAfterDestinationSetState
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasAfterSelectingOriginAddressSuggestionState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInClickToEditOriginAddressState
import via.rider.statemachine.states.idle.suggestions.UpdatePermittedAreasInEditOriginAddressState
import via.rider.statemachine.states.interfaces.MapMovingToPoiStateInterface
import via.rider.statemachine.viewaction.MapCameraUpdatePayload
import via.rider.uimodel.PolygonUIModel
import via.rider.util.LatLngConverter
import via.rider.util.PolygonsInfoDebugUtil
import via.smvvm.ViewAction
import via.smvvm.ViewModelHost
import via.statemachine.Event
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener
import via.statemachine.utils.ActionCallback

class PolygonsViewModel(application: Application) :
    ViaRiderStateMachineViewModel<BaseRiderTripState<*>>(application), ViewModelHost {

  companion object {
    /**
     * Zoom used when the polygon under the location is larger than HUGE_POLYGON_SIZE_METER, and
     * for the predefined city-center camera position.
     */
    private const val ZOOM_TARGET_SOFT = 13.35f
    /**
     * Threshold of 300 km, compared with LatLngConverter.getPolygonSizeInMeters in
     * buildCameraUpdate.
     */
    private const val HUGE_POLYGON_SIZE_METER = 300000
    /**
     * Camera animation durations in milliseconds: the slow one is used when a manually selected
     * polygon exists, the fast one otherwise.
     */
    private const val ZONE_TRANSITION_ANIMATION_FAST = 400
    private const val ZONE_TRANSITION_ANIMATION_SLOW = 1000
    /**
     * Padding handed to CameraUpdateFactory.newLatLngBounds when a camera update frames bounds
     * instead of a single point.
     */
    private const val ZOOM_PADDING = 100
  }

  /**
   * Local copy set only through setServiceAreaResponse. Zone checks, origin narrowing and
   * resetPermittedAreas read this field, while onStateChanged and togglePolygonsVisibility read
   * the repository's own serviceAreaResponse to decide whether to fetch. It stays null until the
   * first response arrives, and while it is null updateZoneStatus and resetPermittedAreas do
   * nothing.
   */
  private var serviceAreaResponse: ServiceAreaResponse? = null

  // Points just inside the world's map borders (latitude +-85, longitude +-180),
  // used as the outer polygon.
  private val worldBorderPoints = listOf(
    LatLng(84.999, -179.3),
    LatLng(84.999, -0.1),
    LatLng(84.999, +0.1),
    LatLng(84.999, 179.3),
    LatLng(-84.999, 179.3),
    LatLng(-84.999, +0.1),
    LatLng(-84.999, -0.1),
    LatLng(-84.999, -179.3),
  )

  private val logger = ViaLogger.getLogger(PolygonsViewModel::class.java)
  /**
   * Single holder of the drawn polygon state. Every update copies the current value, so fields not
   * named in a copy keep their earlier values, such as the fill colors set by updateMapColors.
   */
  private val uiModelLiveData = MutableLiveData<PolygonUIModel>()

  init {
    // The value must be non-null before anything else runs, because every later update uses
    // value?.copy and would leave a null value null.
    uiModelLiveData.value = PolygonUIModel()

    // Every response the repository emits is routed through setServiceAreaResponse. A null
    // emission only clears the local copy and leaves the drawn polygons untouched.
    repositoriesContainer.polygonsRepository.observeServiceAreaLiveData(
        ownerUntilCleared) { serviceAreaResponse ->
          setServiceAreaResponse(serviceAreaResponse)
        }
  }

  /**
   * The order of the blocks below matters. The auth check stops everything, polygons are loaded
   * before anything reads them, and permitted areas are narrowed for the origin before
   * updateZoneStatus runs, so the zone check sees the narrowed areas.
   */
  override fun onStateChanged(
      newState: State<*>?,
      previousState: State<*>?,
      stateChangeType: SpecificStateChangeListener.StateChangeType,
  ) {
    super.onStateChanged(newState, previousState, stateChangeType)
    val polygonsRepository = repositoriesContainer.polygonsRepository
    // This is the repository's cached response, not the local field, so it decides between
    // fetching, reapplying and waiting.
    val serviceAreaResponse = polygonsRepository.serviceAreaResponse

    // never fetch if we have auth error.
    if (hasState(AuthErrorState::class.java)) {
      logger.info("We got an Auth Error. Let TripGlobalViewModel handle it")
      return
    }

    if (hasState(OriginMapReadyAndMovingState::class.java)) {
      // There are three cases. With nothing cached and no request in flight, a fetch starts. With
      // a cached response, its style is reapplied and it is pushed through setServiceAreaResponse
      // again. With a request already in flight, a callback is registered on the repository
      // instead of starting a second request.
      if (serviceAreaResponse == null && !polygonsRepository.isRequestOngoing) {
        logger.debug("PolygonsViewModel.Fetching Polygons")
        fetchPolygons { setServiceAreaResponse(it) }
      } else if (serviceAreaResponse != null) {
        applyServiceAreaResponse(serviceAreaResponse) { setServiceAreaResponse(it) }
      } else {
        setServiceAreaCallback { setServiceAreaResponse(it) }
      }
    } else if (hasState(DestinationMapReadyAndMovingState::class.java)) {
      // The same three-way handling as for the origin map, for the destination map.
      if (serviceAreaResponse == null && !polygonsRepository.isRequestOngoing) {
        logger.debug("PolygonsViewModel.Fetching Polygons")
        fetchPolygons { setServiceAreaResponse(it) }
      } else if (serviceAreaResponse != null) {
        applyServiceAreaResponse(serviceAreaResponse) { setServiceAreaResponse(it) }
      } else {
        setServiceAreaCallback { setServiceAreaResponse(it) }
      }
    } else if (hasState(UpdatePermittedAreasInClickToEditOriginAddressState::class.java)) {
      // All merged polygons become permitted again before the completion event is sent.
      resetPermittedAreas()
      sendEvent(UpdatedPermittedAreasAfterClickToEditOriginAddressEvent::class.java)
    } else if (hasState(SetOriginState::class.java) ||
        hasState(SetDestinationState::class.java) ||
        hasState(SetOnMapOriginState::class.java)) {
      // Picking or setting an address starts from the unrestricted area: permitted areas become
      // all merged polygons and excluded areas are cleared.
      resetPermittedAreas()
    } else if (hasState(ManualSelectionInactiveOriginState::class.java) ||
        hasState(ManualSelectionInactiveDestinationState::class.java) ||
        hasState(ShowManualSelectionOriginState::class.java) ||
        hasState(ShowManualSelectionDestinationState::class.java)) {
      showManualSelectionView()
    }

    // While a manual-selection polygon is being requested, its whitelist is fetched for the
    // selected polygon. Nothing is fetched when no polygon is set. createWhitelistCallback turns
    // the answer into the matching origin or destination response event.
    if (isActive() && currentState is RequestingManualSelectionOriginPolygonState) {
      val manuallySelectedOriginPolygon =
          ((currentState as BaseRiderTripState<*>).payload as IdleStatePayload)
              .corePayload
              .originManuallySelectedPolygon
      if (manuallySelectedOriginPolygon != null) {
        fetchManualSelectionOptions(
            ManualSelectionWhitelistType.PICKUP,
            manuallySelectedOriginPolygon,
            this::createWhitelistCallback)
      }
    } else if (isActive() && currentState is RequestingManualSelectionDestinationPolygonState) {
      val manuallySelectedDestinationPolygon =
          ((currentState as BaseRiderTripState<*>).payload as? IdleStatePayload)
              ?.corePayload
              ?.destinationManuallySelectedPolygon

      if (manuallySelectedDestinationPolygon != null) {
        fetchManualSelectionOptions(
            ManualSelectionWhitelistType.DROPOFF,
            manuallySelectedDestinationPolygon,
            this::createWhitelistCallback)
      }
    }

    // Both flags are computed once because they are used both to enter the block below and to pick
    // which completion event to send.
    val isCurrentStateUpdatePermittedAreasInEditAddress =
        hasState(UpdatePermittedAreasInEditOriginAddressState::class.java)
    val isCurrentStateUpdatePermittedAreasAfterSelectingAddressSuggestion =
        hasState(UpdatePermittedAreasAfterSelectingOriginAddressSuggestionState::class.java)

    if (hasState(SetOnMapDestinationState::class.java) ||
        hasState(EditDestinationAddressState::class.java) ||
        isCurrentStateUpdatePermittedAreasInEditAddress ||
        isCurrentStateUpdatePermittedAreasAfterSelectingAddressSuggestion) {
      (newState?.payload as? IdleStatePayload)?.originLatLng?.googleStyleLatLng?.let { googleStyleOriginLatLng ->
        updatePermittedAreasForOrigin(googleStyleOriginLatLng)
        if (hasState(EditDestinationAddressState::class.java)) {
          PolygonsInfoDebugUtil.printPolygonsInfo()
        }
      }
      // The completion events are sent even when the payload has no origin and nothing was
      // narrowed.
      if (isCurrentStateUpdatePermittedAreasInEditAddress) {
        sendEvent(UpdatedPermittedAreasInEditOriginAddressEvent::class.java)
      } else if (isCurrentStateUpdatePermittedAreasAfterSelectingAddressSuggestion) {
        sendEvent(UpdatedPermittedAreasAfterSelectedOriginAddressSuggestionEvent::class.java)
      }
    }

    // Because && binds tighter than ||, the last condition reads as isActive() && (newState is
    // MapMovingToPoiStateInterface). This block runs after the narrowing block, so the zone status
    // uses the updated permitted and excluded areas.
    if (isInState(SetOriginMapMovingState::class.java) ||
        isInState(SetDestinationMapMovingState::class.java) ||
        isInState(SetOnMapOriginState::class.java) ||
        isInState(SetOnMapDestinationState::class.java) ||
        isInState(SetOriginAfterProposalState::class.java) ||
        isInState(SetDestinationAfterProposalState::class.java) ||
        isInState(SetOriginMovingToCurrentLocationState::class.java) ||
        isInState(SetDestinationMovingToCurrentLocationState::class.java) ||
        isInState(SetDestinationMovingToOriginCurrentLocationState::class.java) ||
        isInState(MapMovingToSelectedOriginAddressSuggestionState::class.java) ||
        hasState(SetOriginState::class.java) ||
        hasState(SetDestinationState::class.java) ||
        isActive() && newState is MapMovingToPoiStateInterface) {
      updateZoneStatus()
    }

    // Entering idle from any other state always shows the polygons. Moving from idle to idle shows
    // them only if they are currently hidden, which avoids reapplying or refetching the response
    // on every idle-to-idle change. Leaving idle hides them.
    if (newState is IdleState<*>) {
      if (previousState !is IdleState<*>) {
        togglePolygonsVisibility(true)
      } else {
        // Previous state was idle too, but the polygons are not visible
        if (uiModelLiveData.value?.isVisible != true) {
          togglePolygonsVisibility(true)
        }
      }
    } else if (previousState is IdleState<*>) {
      togglePolygonsVisibility(false)
    }

    // Both camera moves cast the new payload with a plain as, so these states are expected to
    // carry an IdleStatePayload.
    if (hasState(SetOnMapDestinationAfterOriginSetState::class.java)) {
      moveCameraToOrigin(newState?.payload as IdleStatePayload)
    } else if (hasState(SetOnMapOriginAfterDestinationSetState::class.java)) {
      moveCameraToDestination(newState?.payload as IdleStatePayload)
    }

    (newState?.payload as? HasPaymentViewPayload)?.paymentViewPayload?.let {
      handlePaymentViewPayload(it)
    }

    // The check is true only when the current state is idle and its payload is an IdleStatePayload
    // with isActivePersonaChanged set. In that case polygons are fetched without checking the
    // cache or an ongoing request.
    if (ifStateReturnOrElse(
        IdleState::class.java,
        { castState -> (castState.payload as? IdleStatePayload)?.isActivePersonaChanged == true },
        false)) {
      fetchPolygons { setServiceAreaResponse(it) }
    }
  }

  /**
   * Does nothing when the destination has no Google-style coordinate. With a manually selected
   * polygon, the camera moves over 1000 ms instead of 400. The same flag is passed as
   * buildCameraUpdate's isOrigin, so in that case the predefined city-center position can be
   * chosen.
   */
  private fun moveCameraToDestination(idleStatePayload: IdleStatePayload) {
    if (idleStatePayload.destinationLatLng?.googleStyleLatLng != null) {
      val isInZone = idleStatePayload.corePayload.destinationManuallySelectedPolygon != null
      val animationDurationMs =
          if (isInZone) {
            ZONE_TRANSITION_ANIMATION_SLOW
          } else {
            ZONE_TRANSITION_ANIMATION_FAST
          }
      val cameraUpdate: CameraUpdate =
          buildCameraUpdate(
              idleStatePayload.corePayload.cameraZoomLevel,
              idleStatePayload.destinationLatLng.googleStyleLatLng,
              isInZone)

      sendViewAction(
          ViewAction(
              "map_camera_update_action",
              MapCameraUpdatePayload(cameraUpdate, animationDurationMs),
          ))
    }
  }

  /**
   * Mirror of moveCameraToDestination, using the origin coordinate and the origin's manually
   * selected polygon.
   */
  private fun moveCameraToOrigin(idleStatePayload: IdleStatePayload) {
    if (idleStatePayload.originLatLng?.googleStyleLatLng != null) {
      val isInZone = idleStatePayload.corePayload.originManuallySelectedPolygon != null
      val animationDurationMs =
          if (isInZone) {
            ZONE_TRANSITION_ANIMATION_SLOW
          } else {
            ZONE_TRANSITION_ANIMATION_FAST
          }
      val cameraUpdate: CameraUpdate =
          buildCameraUpdate(
              idleStatePayload.corePayload.cameraZoomLevel,
              idleStatePayload.originLatLng.googleStyleLatLng,
              isInZone,
          )

      sendViewAction(
          ViewAction(
              "map_camera_update_action",
              MapCameraUpdatePayload(cameraUpdate, animationDurationMs),
          ))
    }
  }

  /**
   * Passed as a function reference to fetchManualSelectionOptions, which calls it with the same
   * type it requests, so the returned callback knows which event to send.
   */
  private fun createWhitelistCallback(
      manualSelectionType: ManualSelectionWhitelistType
  ): ActionCallback<ManualSelectionWhitelistsResponse> {
    return ActionCallback {
      dispatchWhitelistResponse(manualSelectionType, viewModel = this, whiteListResponse = it)
    }
  }

  /**
   * Maps ManualSelectionWhitelistType to corresponding event and dispatches response.
   * - PICKUP whitelist → ManualSelectionOriginResponseEvent
   * - DROPOFF whitelist → ManualSelectionDestinationResponseEvent
   */
  private fun dispatchWhitelistResponse(
      manualSelectionWhitelistType: ManualSelectionWhitelistType,
      viewModel: PolygonsViewModel,
      whiteListResponse: ManualSelectionWhitelistsResponse,
  ) {
    // The when is an expression over the enum, so adding a whitelist type fails to compile until
    // it is mapped here.
    val eventClass =
        when (manualSelectionWhitelistType) {
          ManualSelectionWhitelistType.PICKUP -> ManualSelectionOriginResponseEvent::class.java
          ManualSelectionWhitelistType.DROPOFF ->
              ManualSelectionDestinationResponseEvent::class.java
        }

    // The only caller passes this as viewModel, so the event goes to this view model's state
    // machine.
    viewModel.sendEventWithPayload(eventClass, whiteListResponse)
  }

  /**
   * Only the two requesting manual-selection states have a close event. Every other state, and
   * null, maps to null.
   */
  override fun getCloseEvent(state: State<*>?): Class<out Event<*>>? =
      when (state) {
        is RequestingManualSelectionOriginPolygonState ->
            ClickManualSelectionOriginListDialogCloseButtonEvent::class.java
        is RequestingManualSelectionDestinationPolygonState ->
            ClickManualSelectionDestinationListDialogCloseButtonEvent::class.java
        else -> null
      }

  override fun getObservedStates(): List<Class<out IdleState<*>>> =
      listOf(SetOriginState::class.java, SetDestinationState::class.java, RequestingManualSelectionOriginPolygonState::class.java, RequestingManualSelectionDestinationPolygonState::class.java)

  /**
   * No state has a cancel event.
   */
  override fun getCancelEvent(state: State<*>?): Class<out Event<*>>? = null

  /** Resets the city after a successful profile change. */
  private fun handlePaymentViewPayload(paymentViewPayloadToEmit: PaymentViewPayload) {
    // Only a successful CHANGE_PROFILES action reloads the city. Other actions and statuses are
    // ignored.
    if (paymentViewPayloadToEmit.paymentViewAction ==
        PaymentViewPayload.PaymentViewAction.CHANGE_PROFILES) {
      if (paymentViewPayloadToEmit.personaChangeStatus ==
          PaymentViewPayload.PersonaChangeStatus.SUCCESS) {
        resetCityAfterPersonaChange()
      }
    }
  }

  /**
   * Only the styleInfo field of the UI model changes here. The response is then handed to the
   * callback, which at every call site in this class is setServiceAreaResponse, so polygons are
   * rebuilt from it.
   */
  fun applyServiceAreaResponse(
      serviceAreaResponse: ServiceAreaResponse,
      actionCallback: ActionCallback<ServiceAreaResponse>,
  ) {
    uiModelLiveData.value =
        uiModelLiveData.value?.copy(
            styleInfo = serviceAreaResponse.styleInfo,
        )
    actionCallback.call(serviceAreaResponse)
  }

  /**
   * This assigns the repository's single responseActionCallback property, so each call replaces
   * the callback set by the previous one.
   */
  fun setServiceAreaCallback(actionCallback: ActionCallback<ServiceAreaResponse>) {
    repositoriesContainer.polygonsRepository.responseActionCallback = ActionCallback { serviceAreaResponse ->
      applyServiceAreaResponse(serviceAreaResponse, actionCallback)
    }
  }

  /**
   * The repository result first goes through applyServiceAreaResponse, which updates the style,
   * and then reaches the caller's callback.
   */
  fun fetchPolygons(actionCallback: ActionCallback<ServiceAreaResponse>) {
    withCredentials { whoAmI ->
      repositoriesContainer
          .polygonsRepository
          .fetchPolygons(
              whoAmI,
              cityId,
              getClientDetails(),
              true,
              null,
              ActionCallback<ServiceAreaResponse> { applyServiceAreaResponse(it, actionCallback) },
          )
    }
  }

  /**
   * actionCallback is a factory keyed by the whitelist type. It is invoked once here with the same
   * type that is requested.
   */
  fun fetchManualSelectionOptions(
      manualSelectionWhitelistType: ManualSelectionWhitelistType,
      selectedPolygon: ManualSelectionPolygon,
      actionCallback: (ManualSelectionWhitelistType) -> ActionCallback<ManualSelectionWhitelistsResponse>,
  ) {
    withCredentials { whoAmI ->
      repositoriesContainer
          .polygonsRepository
          .fetchManualSelectionOptions(
              whoAmI,
              cityId,
              getClientDetails(),
              selectedPolygon.id,
              manualSelectionWhitelistType,
              actionCallback(manualSelectionWhitelistType),
          )
    }
  }

  /**
   * Does nothing until a local response with merged polygons exists. Otherwise it lifts every
   * origin-based restriction and redraws.
   */
  fun resetPermittedAreas() {
    val serviceAreaResponse = serviceAreaResponse ?: return
    val polygons = serviceAreaResponse.mergedPolygons ?: return
    repositoriesContainer.polygonsRepository.permittedAreas = polygons
    repositoriesContainer.polygonsRepository.excludedAreas = emptyList()

    uiModelLiveData.value =
        uiModelLiveData.value?.let {
          // excludedAreas was just emptied, so buildExcludedHoles returns an empty list and clears
          // any drawn excluded polygons.
          buildPolygonUIModel(it).copy(excludedPolygons = buildExcludedHoles())
        }
  }

  /**
   * Null clears only the local copy. A non-null value also rebuilds the repository areas and the
   * UI model.
   */
  fun setServiceAreaResponse(newValue: ServiceAreaResponse?) {
    serviceAreaResponse = newValue

    if (newValue != null) {
      updatePolygonsFromResponse(newValue)
    }
  }

  fun showManualSelectionView() {
    // Asks the view to switch the address bottom view to its manual-selection type.
    sendViewAction(
        ViewAction(
            "show_change_plus_one_types_view_action",
            AddressBottomView.ViewType.MANUAL_SELECTION,
        ))
  }

  /** Reloads the city after the active persona changed. */
  fun resetCityAfterPersonaChange() {
    synchronizeCity(
        RiderConsts.Defaults.INVALID_CITY_ID.toLong(),
        cityId,
        false,
        false,
        getLastKnownLocation(),
    )
  }

  fun defaultCameraUpdate(): CameraUpdate {
    // Fallback for buildCameraUpdate: a fixed pixel shift from the current camera position that
    // does not depend on any location.
    return CameraUpdateFactory.scrollBy(-150f, 150f)
  }

  fun togglePolygonsVisibility(shouldBeVisible: Boolean) {
    logger.debug("togglePolygonsVisibility $shouldBeVisible")
    // Showing follows the same fetch, reapply or wait logic as the map-ready states. Hiding only
    // clears the flag and keeps the loaded polygons.
    if (shouldBeVisible) {
      val polygonsRepository = repositoriesContainer.polygonsRepository
      val serviceAreaResponse = polygonsRepository.serviceAreaResponse

      if (serviceAreaResponse == null && !polygonsRepository.isRequestOngoing) {
        fetchPolygons { setServiceAreaResponse(it) }
      } else {
        if (serviceAreaResponse != null) {
          applyServiceAreaResponse(serviceAreaResponse) { setServiceAreaResponse(it) }
        } else {
          setServiceAreaCallback { setServiceAreaResponse(it) }
        }
      }
    }

    // The flag changes at once even when a fetch has just started, so the model is marked visible
    // before the response arrives.
    uiModelLiveData.value = uiModelLiveData.value?.copy(isVisible = shouldBeVisible)
  }

  /**
   * Returns the smallest bounds containing every point. LatLngBounds.Builder.build throws when no
   * point was included, so callers need a non-empty list.
   */
  fun buildBounds(bounds: List<LatLng>): LatLngBounds {
    return LatLngBounds.builder()
        .also { builder -> bounds.forEach { builder.include(it) } }
        .build()
  }

  /**
   * Restricts the permitted and excluded areas to those allowed from the polygons that contain
   * the given origin, and refreshes the map overlay.
   *
   * @param originLocation The latitude and longitude of the origin point to check.
   */
  fun updatePermittedAreasForOrigin(originLocation: LatLng) {
    val polygonPermissionsMap =
        serviceAreaResponse?.polygonGlobalSettings?.polygonPermissionsMap
    // Without a permissions map, the current permitted and excluded areas stay as they are.
    if (polygonPermissionsMap.isNullOrEmpty()) return

    val polygonIdToPolygonMap: Map<Int, ManualSelectionPolygon> =
        serviceAreaResponse!!.polygonList.associateBy { it.id }
    val polygonIdToPermissionsMap: Map<Int, PolygonPermissions> =
        serviceAreaResponse!!.polygonGlobalSettings!!.polygonPermissionsMap

    // A null result changes nothing, not even the UI model. An empty list, from the
    // multiple-origin check, yields no permitted polygons, so the permitted areas keep their
    // previous value while the model below is still redrawn.
    findOriginPolygons(originLocation, polygonIdToPolygonMap, polygonIdToPermissionsMap)?.let {
        originPolygons: List<ManualSelectionPolygon> ->
      getPermittedPolygons(originPolygons, polygonIdToPolygonMap, polygonIdToPermissionsMap)
          .takeIf { it.isNotEmpty() }
          ?.let { permittedAreas -> repositoriesContainer.polygonsRepository.permittedAreas = permittedAreas }

      // Exclusions come only from the single smallest origin polygon. When findExcludedPolygons
      // returns null, the previous excludedAreas stay in place.
      if (originPolygons.isNotEmpty() && !repositoriesContainer.polygonsRepository.useMultipleOriginPolygons) {
        findExcludedPolygons(originPolygons.first(), polygonIdToPolygonMap, polygonIdToPermissionsMap)
            ?.let { repositoriesContainer.polygonsRepository.excludedAreas = it }
      }

      // Only holes, polylines and excluded polygons are refreshed. The outer world polygon is left
      // as it was.
      uiModelLiveData.value =
          uiModelLiveData.value?.copy(
              holes = buildPermittedHoles(),
              polylines = buildPermittedPolylines(),
              excludedPolygons = buildExcludedHoles())
      PolygonsInfoDebugUtil.setPermittedPolygons(repositoriesContainer.polygonsRepository.permittedAreas)
    }
  }

  /** Returns the service polygons that contain the given location. */
  fun findPolygonsForLocation(location: LatLng?): List<ManualSelectionPolygon>? {
    val polygonsToFind = serviceAreaResponse?.polygonList
    var originPolygons: List<ManualSelectionPolygon>? = null
    if (!polygonsToFind.isNullOrEmpty() && location != null) {
      // Runs synchronously through blockingGet. The result is null when there are no polygons or
      // no location, and an empty list when no polygon contains the location.
      originPolygons =
          Observable.fromIterable(polygonsToFind)
              .filter { servicePolygon ->
                PolyUtil.containsLocation(location, servicePolygon.googleTypLatLngList, false)
              }
              .toList()
              .blockingGet()
      PolygonsInfoDebugUtil.setContainingPolygons(originPolygons)
      PolygonsInfoDebugUtil.setUseMultipleOriginPolygons(
          repositoriesContainer.polygonsRepository.useMultipleOriginPolygons)
    }
    return originPolygons
  }

  /**
   * Polygons are ordered by the distance from fromLocation to the center of each polygon's
   * bounding box, and the nearest is returned. first() throws on an empty list, which
   * buildCameraUpdate rules out before calling this.
   */
  fun findClosestPermittedPolygon(fromLocation: LatLng): ManualSelectionPolygon {
    return repositoriesContainer.polygonsRepository.permittedAreas
        .sortedWith { o1, o2 ->
          val lhs = buildBounds(o1.googleTypLatLngList)
          val rhs = buildBounds(o2.googleTypLatLngList)
          compareDistanceToOrigin(lhs.center, rhs.center, fromLocation)
        }
        .first()
  }

  /**
   * Determines if the current map location is within the permitted area defined by the service
   * polygons and updates the zone status.
   */
  fun updateZoneStatus() {
    logger.debug("updateZoneStatus")
    // With no response loaded there is nothing to compare against, so the status and colors stay
    // unchanged.
    serviceAreaResponse ?: return

    val isInsideTopLevelAreas = isLocationInZone()
    val hasServiceAreaButNotPermittedArea = isOutOfPermittedArea()

    // InZone takes priority. OutOfPermitted means the map location is inside the merged service
    // area but outside the current permitted or excluded restrictions. Anything else is OutOfZone.
    val newZoneStatus: InZoneStatus =
        when {
          isInsideTopLevelAreas -> InZone
          hasServiceAreaButNotPermittedArea ->
              OutOfPermitted(
                  buttonText =
                      serviceAreaResponse?.polygonGlobalSettings?.destinationBlockedErrorMessage)
          else -> OutOfZone
        }

    // isLocationInZone accepts any PayloadWithCore, but the comparison below needs an
    // IdleStatePayload, so other payloads stop here.
    val idlePayload =
        (currentState as BaseRiderTripState<*>).payload as? IdleStatePayload ?: return

    // The previous status is rebuilt from the payload: isInZone true means InZone, and otherwise a
    // non-empty outOfZoneText means OutOfPermitted, else OutOfZone.
    val previousZoneStatus: InZoneStatus =
        when (idlePayload.isInZone) {
          true -> InZone
          false ->
              when (idlePayload.outOfZoneText.isNullOrEmpty()) {
                true -> OutOfZone
                false -> OutOfPermitted(buttonText = null)
              }
        }

    logger.debug(
        "updateZoneStatus previousZoneStatus: $previousZoneStatus newZoneStatus: $newZoneStatus")

    if (previousZoneStatus != newZoneStatus) {
      // first update map components, then emit the event
      updateMapColors(isInsideTopLevelAreas)
      sendEventWithPayload(CameraInZoneChangedEvent::class.java, newZoneStatus)
    }
  }

  /**
   * Switches fill and border colors as a pair and records the in-zone flag on the model.
   */
  private fun updateMapColors(inZone: Boolean) {
    uiModelLiveData.value =
        uiModelLiveData.value?.copy(
            colorPolygonFill =
                if (inZone) {
                  R.color.colorDimMap
                } else {
                  R.color.colorOutZoneMap
                },
            colorPolyline =
                if (inZone) {
                  R.color.dim_map_border_color
                } else {
                  R.color.colorOutOfZoneBorder
                },
            isCameraInServiceZone = inZone)
  }

  /**
   * The difference is truncated to whole meters, so centers 1500.7 m and 1500.2 m away give 0 and
   * compare equal. Distances on Earth stay far below the Int range.
   */
  private fun compareDistanceToOrigin(p1: LatLng, p2: LatLng, start: LatLng) =
      (SphericalUtil.computeDistanceBetween(p1, start) -
              SphericalUtil.computeDistanceBetween(p2, start))
          .toInt()

  /**
   * Caches Google-style coordinates on the polygon. Every containment test and drawing call reads
   * googleTypLatLngList, so this must run before them.
   */
  private fun convertToGoogleLatLng(polygon: ManualSelectionPolygon) {
    polygon.setGoogleTypLatLng(polygon.latLngList.map { it.googleStyleLatLng })
  }

  /**
   * Converts both polygon lists, then resets permitted areas to the merged polygons. Excluded
   * areas are not touched here.
   */
  private fun updatePolygonsFromResponse(serviceAreaResponse: ServiceAreaResponse) {
    serviceAreaResponse.mergedPolygons.forEach { convertToGoogleLatLng(it) }
    serviceAreaResponse.polygonList.forEach { convertToGoogleLatLng(it) }

    repositoriesContainer.polygonsRepository.permittedAreas = serviceAreaResponse.mergedPolygons

    // While the destination is being set on the map, the fresh response is narrowed right away for
    // the origin in the payload.
    if (currentState is SetOnMapDestinationState) {
      val currentStatePayload =
          (currentState as BaseRiderTripState<*>).payload as IdleStatePayload

      updatePermittedAreasForOrigin(currentStatePayload.originLatLng.googleStyleLatLng)
    } else if (currentState is IdleState<*>) {
      // The zone status is updated before the model is rebuilt. The rebuild copies the previous
      // model, so colors set during the status update survive it.
      updateZoneStatus()

      uiModelLiveData.value = buildPolygonUIModel(uiModelLiveData.value ?: PolygonUIModel())
    }
  }

  /**
   * One world-spanning polygon is drawn, with every non-overlay permitted area cut out of it as a
   * hole.
   */
  private fun buildPolygonUIModel(previousModel: PolygonUIModel): PolygonUIModel {

    val polygons = listOf(worldBorderPoints)
    val outerHoles = buildPermittedHoles()
    val polylines = buildPermittedPolylines()

    return previousModel.copy(polygons = polygons, holes = outerHoles, polylines = polylines)
  }

  /**
   * Overlay polygons are left out of the holes but still get border polylines in
   * buildPermittedPolylines.
   */
  private fun buildPermittedHoles(): List<List<LatLng>> =
      repositoriesContainer.polygonsRepository.permittedAreas
          .filter { !it.isOverlay }
          .map(ManualSelectionPolygon::getGoogleTypLatLngList)

  private fun buildPermittedPolylines(): List<ServicePolyline> =
      repositoriesContainer.polygonsRepository.permittedAreas
          .map { ServicePolyline(it.style, it.googleTypLatLngList) }

  /**
   * Excluded areas are returned as their own polygon outlines, which the model draws as
   * excludedPolygons.
   */
  private fun buildExcludedHoles(): List<List<LatLng>> =
      repositoriesContainer.polygonsRepository.excludedAreas
          .map { it.googleTypLatLngList }

  /**
   * Non-null bounds take precedence, and then both location and zoomTarget are ignored.
   */
  fun newCameraUpdate(zoomTarget: Float, location: LatLng, zoomBounds: LatLngBounds?): CameraUpdate =
      if (zoomBounds != null) {
        CameraUpdateFactory.newLatLngBounds(zoomBounds, ZOOM_PADDING)
      } else {
        CameraUpdateFactory.newCameraPosition(
            CameraPosition.Builder().target(location).zoom(zoomTarget).build())
      }

  /**
   * Returns defaultCameraUpdate when there is no location, when no permitted areas exist, or when
   * no target point can be found.
   */
  fun buildCameraUpdate(
      zoomTarget: Float,
      selectedLocation: LatLng?,
      isOrigin: Boolean,
  ): CameraUpdate {
    if (selectedLocation == null) {
      return defaultCameraUpdate()
    }

    val permittedAreas = repositoriesContainer.polygonsRepository.permittedAreas

    if (permittedAreas.isNullOrEmpty()) {
      return defaultCameraUpdate()
    }

    val polygonContainingSelectedLocation: ManualSelectionPolygon? =
        repositoriesContainer.polygonsRepository.getPolygonByLocation(selectedLocation, true)

    val polygonSizeInMeter =
        LatLngConverter.getPolygonSizeInMeters(polygonContainingSelectedLocation)

    val cameraPositionForNearestCity: CameraPosition? =
        polygonContainingSelectedLocation?.findCameraPositionForCity()

    // For example, a 450 km polygon gives 450000 > 300000, so the zoom becomes 13.35 whatever was
    // requested. At exactly 300000 the requested zoom is kept, but the huge-polygon offset branch
    // below is taken, because that check uses < and not >=.
    val zoomTarget =
        when {
          polygonSizeInMeter > HUGE_POLYGON_SIZE_METER -> ZOOM_TARGET_SOFT
          else -> zoomTarget
        }

    logger.debug("zoomTarget: $zoomTarget polygonSize: $polygonSizeInMeter")

    val mapLocation: LatLng?
    var targetBoundsToSet: LatLngBounds? = null

    // If the location is outside the permitted zone, move it towards the closest permitted area
    if (!isLocationInPermittedZone(selectedLocation)) {
      val closestPermittedPolygon =
          findClosestPermittedPolygon(selectedLocation).takeUnless {
            ListUtils.isEmpty(it.googleTypLatLngList)
          }
      val closestPermittedPolygonCenter =
          closestPermittedPolygon?.let { buildBounds(it.googleTypLatLngList).center }

      if (closestPermittedPolygonCenter != null) {
        mapLocation =
            LatLngConverter.getLocationTowardsCenter(selectedLocation, closestPermittedPolygonCenter)
                ?.takeIf { isLocationInPermittedZone(it) }
                ?: findNearbyPermittedLocation(closestPermittedPolygonCenter)

        // Bounds spanning the first point of every permitted area
        targetBoundsToSet =
            if (KioskModeManager.instance.isEnabled()) {
              val builder = LatLngBounds.builder()
              repositoriesContainer.polygonsRepository.permittedAreas.forEach { polygon ->
                builder.include(polygon.googleTypLatLngList[0])
              }
              builder.build()
            } else {
              null
            }
      } else {
        mapLocation = null
      }
    } else {
      // Only the target of the city position is used. Its own zoom is replaced by zoomTarget in
      // newCameraUpdate.
      if (isOrigin && cameraPositionForNearestCity != null) {
        // an origin in the predefined city uses the predefined city center
        return newCameraUpdate(zoomTarget, cameraPositionForNearestCity.target, null)
      } else if (polygonSizeInMeter < HUGE_POLYGON_SIZE_METER) {
        // for small polygons, just focus on the location itself
        return newCameraUpdate(zoomTarget, selectedLocation, null)
      } else {
        // for huge polygons, pick a nearby point inside the location's polygon
        mapLocation =
            findOffsetLocationInPolygon(
                location = selectedLocation,
                polygon = polygonContainingSelectedLocation,
            )
      }
    }

    return mapLocation?.let {
      newCameraUpdate(zoomTarget, it, targetBoundsToSet)
    } ?: defaultCameraUpdate()
  }

  /** Probes points 600 m around the location and returns the first one inside the polygon. */
  private fun findOffsetLocationInPolygon(
      location: LatLng,
      polygon: ManualSelectionPolygon?,
  ): LatLng? {
    // The steps are 240, 300, 360, 420, 480 and 540, which give headings 240, 300, 360, 60, 120
    // and 180: six probes 60 degrees apart. 360 is left as is, since the check is > 360, and it
    // points the same way as 0. With a null polygon no probe can match, so the result is null.
    for (heading in 240 until 600 step 60) {
      val candidate =
          SphericalUtil.computeOffset(
              location,
              600.0,
              if (heading > 360) (heading - 360).toDouble() else heading.toDouble())
      if (polygon != null && PolyUtil.containsLocation(candidate, polygon.googleTypLatLngList, false)) {
        return candidate
      }
    }
    return null
  }

  /**
   * Searches in growing rings around the location for a point inside the permitted zone.
   *
   * @return location in permitted area or null if none was found
   */
  private fun findNearbyPermittedLocation(location: LatLng): LatLng? {
    // If the location itself is already permitted, the loop never runs and the location is
    // returned unchanged.
    var candidate = LatLng(location.latitude, location.longitude)
    var radius = 200
    // The radii run 200, 300, 450, 675, 1012, 1518, 2277, 3415, 5122, 7683, 11524 and 17286. The
    // next value, 25929, fails the < 20000 check, so at most twelve rings are searched.
    search@ while (!isLocationInPermittedZone(candidate) && radius < 20000) {
      val distance = radius.toDouble()
      for (possiblePoint in LatLngConverter.getPointsAround(candidate, distance)) {
        candidate = possiblePoint
        if (isLocationInPermittedZone(candidate)) {
          // Breaking the outer loop keeps the found point in candidate and skips the reset to the
          // center below.
          break@search
        }
      }
      radius = (distance * 1.5).toInt()
      // After a failed ring the candidate is reset to the center, so the loop condition tests the
      // center again rather than the last ring point.
      candidate = LatLng(location.latitude, location.longitude)
    }
    // After twelve failed rings the candidate is the center, which is not permitted, so the result
    // is null.
    return if (!isLocationInPermittedZone(candidate)) null else candidate
  }

  fun isLocationInZone(): Boolean {
    val payloadWithCore =
        (currentState as BaseRiderTripState<*>).payload as? PayloadWithCore ?: return false

    // False when the map location is missing. This applies the full permitted-zone test,
    // exclusions included, not just the service area.
    return payloadWithCore.corePayload.currentMapLocation?.googleStyleLatLng?.let(this::isLocationInPermittedZone) == true
  }

  fun isOutOfPermittedArea(): Boolean {
    val payloadWithCore =
        (currentState as BaseRiderTripState<*>).payload as? PayloadWithCore ?: return false

    return payloadWithCore.corePayload.currentMapLocation?.googleStyleLatLng?.let(this::isInServiceAreaButNotPermitted) == true
  }

  /**
   * True only when the location lies in a permitted polygon and in no excluded polygon. This runs,
   * and logs, once per probe in findNearbyPermittedLocation.
   */
  fun isLocationInPermittedZone(location: LatLng): Boolean {
    val locationInServiceZone =
        LatLngConverter.isLocationInPolygons(
            repositoriesContainer.polygonsRepository.permittedAreas, location)
    val inRightZone = !isInExcludedArea(location) && locationInServiceZone
    logger.debug(
        "isLocationInPermittedZone $inRightZone, locationInServiceZone $locationInServiceZone")
    return inRightZone
  }

  /**
   * When no areas are excluded, the polygon test is skipped.
   */
  private fun isInExcludedArea(location: LatLng) =
      repositoriesContainer.polygonsRepository
          .excludedAreas
          .isNotEmpty() &&
          LatLngConverter.isLocationInPolygons(
              repositoriesContainer.polygonsRepository
                  .excludedAreas,
              location)

  /**
   * Compares against all merged polygons of the local response, not the narrowed permitted areas.
   */
  private fun isInServiceAreaButNotPermitted(location: LatLng): Boolean {
    val notPermittedArea = !isLocationInPermittedZone(location)
    val serviceAreaContainsLocation =
        LatLngConverter.isLocationInPolygons(serviceAreaResponse?.mergedPolygons, location)

    return notPermittedArea && serviceAreaContainsLocation
  }

  private fun isOriginPolygonAllowed(
      originPolygonIds: List<Int>,
      candidatePolygonId: Int,
      polygonIdToPermissionsMap: Map<Int, PolygonPermissions>,
  ): Boolean {
    // With multiple origin polygons every candidate passes. Otherwise the candidate is dropped
    // when ListUtils.listDoesNotContainAny returns false for its excludedOriginPolygonIds against
    // all origin ids. A candidate with no permissions entry passes a null list.
    if (!repositoriesContainer.polygonsRepository.useMultipleOriginPolygons) {
      val candidatePermissions: PolygonPermissions? = polygonIdToPermissionsMap[candidatePolygonId]
      if (!ListUtils.listDoesNotContainAny(candidatePermissions?.excludedOriginPolygonIds, originPolygonIds)) {
        return false
      }
    }
    return true
  }

  /**
   * Finds the polygons containing the origin. With multiple origin polygons all allowed ones are
   * returned (or an empty list if one of them has no allowed polygons); otherwise only the smallest
   * one. Returns null if none is found.
   */
  private fun findOriginPolygons(
      originLocation: LatLng,
      polygonIdToPolygonMap: Map<Int, ManualSelectionPolygon>,
      polygonIdToPermissionsMap: Map<Int, PolygonPermissions>,
  ): List<ManualSelectionPolygon>? {
    // Polygons that contain the origin but have no permissions entry are ignored from here on. The
    // ids follow polygonList order, because associateBy keeps insertion order.
    val originPolygonIds: List<Int> =
        polygonIdToPolygonMap.values
            .filter { polygon ->
              PolyUtil.containsLocation(originLocation, polygon.googleTypLatLngList, false)
            }
            .map { it.id }
            .filter { polygonIdToPermissionsMap.containsKey(it) }

    // The debug data lists every containing polygon, including those without permissions, and is
    // computed only when debugging is enabled.
    if (PolygonsInfoDebugUtil.isEnabled()) {
      PolygonsInfoDebugUtil.setContainingPolygons(
          Observable.fromIterable(polygonIdToPolygonMap.values)
              .filter { servicePolygon ->
                PolyUtil.containsLocation(originLocation, servicePolygon.googleTypLatLngList, false)
              }
              .toList()
              .blockingGet())
      PolygonsInfoDebugUtil.setUseMultipleOriginPolygons(
          repositoriesContainer.polygonsRepository.useMultipleOriginPolygons)
    }

    if (repositoriesContainer.polygonsRepository.useMultipleOriginPolygons) {
      // Every origin polygon must have a non-empty allowed list. For example, an origin inside
      // polygons 4 and 9, where 9 allows nothing, gives 2 != 1 and an empty list. With no origin
      // polygons 0 equals 0, and the method later returns null.
      val originPolygonCount = originPolygonIds.size
      val permissionsWithAllowedPolygons =
          originPolygonIds
              .filter { polygonIdToPermissionsMap.containsKey(it) }
              .mapNotNull { polygonIdToPermissionsMap[it] }
              .filter { !ListUtils.isEmpty(it.allowedPolygonIds) }
      if (originPolygonCount != permissionsWithAllowedPolygons.size) {
        return emptyList()
      }
    }

    val originPolygons =
        originPolygonIds
            .filter { isOriginPolygonAllowed(originPolygonIds, it, polygonIdToPermissionsMap) }
            .mapNotNull { polygonIdToPolygonMap[it] }

    if (originPolygons.isNotEmpty()) {
      if (repositoriesContainer.polygonsRepository.useMultipleOriginPolygons) {
        return originPolygons
      }
      // minByOrNull keeps the first of equal sizes, so a tie goes to the polygon earlier in
      // polygonList.
      val smallestPolygon =
          originPolygons.minByOrNull { LatLngConverter.getPolygonSizeInMeters(it) }
      if (smallestPolygon != null) {
        return listOf(smallestPolygon)
      }
    }
    return null
  }

  private fun findExcludedPolygons(
      originPolygon: ManualSelectionPolygon,
      polygonIdToPolygonMap: Map<Int, ManualSelectionPolygon>,
      polygonIdToPermissionsMap: Map<Int, PolygonPermissions>,
  ): List<ManualSelectionPolygon>? {
    // Null is returned only when the origin has no permissions entry or no excludedPolygonIds. Ids
    // unknown to the polygon map are dropped, so an empty list is possible and clears the excluded
    // areas.
    val excludedPolygonIds =
        polygonIdToPermissionsMap[originPolygon.id]?.excludedPolygonIds
            ?: return null

    val allowedExcludedPolygonIds =
        excludedPolygonIds.filter({ polygonId -> polygonIdToPolygonMap.containsKey(polygonId) })
    val excludedPolygons =
        allowedExcludedPolygonIds.mapNotNull({ polygonId -> polygonIdToPolygonMap[polygonId] })

    return excludedPolygons
  }

  /** Collects the distinct polygons that the given origin polygons allow. */
  private fun getPermittedPolygons(
      originPolygons: List<ManualSelectionPolygon>,
      polygonIdToPolygonMap: Map<Int, ManualSelectionPolygon>,
      polygonIdToPermissionsMap: Map<Int, PolygonPermissions>,
  ): List<ManualSelectionPolygon> {
    // Ids keep their first-seen order. For example, origins allowing [3, 5] and [5, 7] give
    // polygons 3, 5 and 7, minus any id missing from the polygon map. An origin with no entry or
    // no allowed list adds nothing.
    return originPolygons
        .asSequence()
        .mapNotNull { originPolygon -> polygonIdToPermissionsMap[originPolygon.id]?.allowedPolygonIds }
        .flatMap { it }
        .distinct()
        .filter { polygonId -> polygonIdToPolygonMap.containsKey(polygonId) }
        .mapNotNull { polygonId -> polygonIdToPolygonMap[polygonId] }
        .toList()
  }

  /**
   * The mutable LiveData itself is returned, not a read-only view.
   */
  fun getUiModelLiveData(): MutableLiveData<PolygonUIModel> = uiModelLiveData

  /**
   * Returns the local copy, which can differ from the repository's cached response.
   */
  fun getServiceAreaResponse(): ServiceAreaResponse? = serviceAreaResponse

  private fun ManualSelectionPolygon.findCameraPositionForCity(): CameraPosition? {
    // predefined city case: we need to use the city center, regardless of more fine-grained
    // location
    val actualCity: City = repositoriesContainer.cityRepository.city

    // The polygon counts as in the current city only when the repository's city is real, meaning
    // not EMPTY_CITY_ID and not -1, and matches the polygon's cityId.
    val isPolygonInCurrentCity: Boolean =
        actualCity.cityId != CityRepository.EMPTY_CITY_ID &&
            actualCity.cityId != -1L &&
            actualCity.cityId == this.cityId

    return if (isPolygonInCurrentCity) {
      CameraPosition.Builder()
          .target(actualCity.cityCenter!!.googleStyleLatLng)
          .zoom(ZOOM_TARGET_SOFT)
          .build()
    } else {
      null
    }
  }
}
