/*
 * Describes the pickup being set from a favorite marker on the map. Suggestion type, kiosk source
 * and chat-support state are always added. Coordinates, location type and polygon details are
 * added only when the state's payload is not null. Finally, every entry from the
 * BookingFlowAnalytics toAnalyticsParams is copied in. Values are read from singletons (kiosk
 * mode, heartbeat, address location types, repositories), so the event reflects their state at the
 * moment the parameters are built.
 */
package via.rider.statemachine.analytics.states.idle

import com.mparticle.MParticle
import via.rider.frontend.entity.google.Geometry
import via.rider.managers.HeartBeatManager
import via.rider.managers.KioskModeManager
import via.rider.AddressLocationTypes
import via.rider.model.AddressType
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.analytics.BookingFlowAnalytics
import via.rider.statemachine.states.idle.map.SetOriginMovingToFavoriteMarkerState
import via.rider.statemachine.payload.IdleStatePayload
import via.statemachine.State
import via.statemachine.analytics.StateAnalyticsLog
import via.statemachine.annotations.AutoStateAnalytics

@AutoStateAnalytics(states = SetOriginMovingToFavoriteMarkerState::class)
class SetOriginMovingToFavoriteMarkerStateAnalytics :
  StateAnalyticsLog<SetOriginMovingToFavoriteMarkerState<*>>(), BookingFlowAnalytics {

  override fun getName(newState: SetOriginMovingToFavoriteMarkerState<*>, previousState: State<*>): String {
    return "requested ride - set pickup"
  }

  override fun addAnalyticsParams(newState: SetOriginMovingToFavoriteMarkerState<*>, previousState: State<*>) {
    val payload = newState.payload as IdleStatePayload?
    addParameter("suggestion_type", "N/A")
    addParameter("source", if (KioskModeManager.isKioskMode()) "kiosk" else "null")
    addParameter("live_support_icon_state", getChatSupportState())

    if (payload != null) {
      addParameter("selection_option", "favorites from map")

      // If the favorite is null, the safe call yields null and toString() sends the text "null"
      // rather than skipping the parameter.
      addParameter(
        "origin_lat",
        payload.originFavorite?.latitude.toString()
      )
      addParameter(
          "origin_long",
          payload.originFavorite?.longitude.toString()
      )

      addParameter("google_location_type",
              AddressLocationTypes.getInstance().getLocationType2(AddressType.PICKUP)?.name
                      ?: Geometry.GoogleLocationType.APPROXIMATE.name)

      // Stays -1 unless the repository returns a polygon for the favorite's location.
      var polygonId = "-1"
      val latLng = payload.originFavorite?.latLng?.googleStyleLatLng
      RepositoriesContainer.getInstance().polygonsRepository?.getPolygonByLocation(latLng, true)?.let {
        polygonId = it.id.toString()
      }
      addParameter("origin_polygon_id", polygonId)
      // Compared with == true so that a missing repository or a null result counts as False.
      addParameter("is_taxi_only", if (RepositoriesContainer.getInstance().polygonsRepository?.isLocationInStZoneOnly(latLng) == true) "True" else "False")

    }

    val bookingFlowParams = toAnalyticsParams()
    bookingFlowParams.forEach { param ->
      addParameter(param.key, param.value)
    }
  }

  /**
   * Returns none when no heartbeat response or trip support section is present, otherwise online
   * or offline depending on the chat-icon flag.
   */
  fun getChatSupportState(): String {
    val tripSupport =
      HeartBeatManager.getInstance().lastHeartBeatResponse
        ?.tripSupport ?: return "none"
    return if (tripSupport.isShowChatSupportIcon) {
      "online"
    } else {
      "offline"
    }
  }

  override fun getType(): String {
    return MParticle.EventType.Other.toString()
  }
}
