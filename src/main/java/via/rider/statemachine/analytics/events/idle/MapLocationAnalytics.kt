/*
 * Defines the contract for pickup-location analytics and a shared helper object. Implementing
 * classes return their base parameters and live-support icon state and call buildLocationParams.
 * That method calls back into both before adding the selection, location type, coordinates,
 * polygon id and taxi-zone flags, which it reads from global singletons.
 */
package via.rider.statemachine.analytics.events.idle

import via.rider.AddressLocationTypes
import via.rider.frontend.entity.google.Geometry
import via.rider.frontend.entity.location.LatLng
import via.rider.managers.HeartBeatManager
import via.rider.managers.KioskModeManager
import via.rider.model.AddressType
import via.rider.model.RequestedPickupDropoffEvent
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.analytics.BookingFlowAnalytics

interface MapLocationAnalytics : BookingFlowAnalytics {

    fun getLiveSupportIconState(): String

    object MapLocationDefaults {

        @JvmStatic
        fun buildLocationParams(
                analytics: MapLocationAnalytics,
                currentMapLocation: LatLng,
                selectionOption: String
            ): Map<String, String> {
            // A LinkedHashMap keeps keys in insertion order, so the base parameters come first. A
            // later key with the same name replaces the value but keeps its first position.
            var params: MutableMap<String, String> = LinkedHashMap()
            analytics.toAnalyticsParams()
                    .map { (key, value) -> params.put(key, value) }
            params["suggestion_type"] = "N/A"
            // When kiosk mode is off, source is the literal text null, not a missing value.
            params["source"] = if (KioskModeManager.isEnabled()) "kiosk" else "null"
            params["live_support_icon_state"] = analytics.getLiveSupportIconState()
            params["selection_option"] = selectionOption
            // type_in_type is added only for the type in option and is read from the
            // pickup/dropoff event's analytics context.
            if ("type in" == selectionOption) {
                params["type_in_type"] = RequestedPickupDropoffEvent.getFromAnalyticsContext().pickupTypeInType.toString()
            }

            // When no pickup location type is known, APPROXIMATE is logged.
            val locationType2 = AddressLocationTypes.getInstance().getLocationType2(AddressType.PICKUP)
            params["google_location_type"] = (locationType2 ?: Geometry.GoogleLocationType.APPROXIMATE).name

            params["origin_lat"] = currentMapLocation.lat.toString()
            params["origin_long"] = currentMapLocation.lng.toString()

            val googleStyleLatLng: com.google.android.gms.maps.model.LatLng = currentMapLocation.googleStyleLatLng
            // -1 is logged when the repository is missing, no polygon matches, or the polygon has
            // no id.
            params["origin_polygon_id"] = RepositoriesContainer.getInstance().polygonsRepository?.getPolygonByLocation(googleStyleLatLng, true)?.id?.toString() ?: "-1"

            // A null result, whether from a missing repository or from the call, counts as False;
            // only true gives True.
            params["is_taxi_only"] = RepositoriesContainer.getInstance().polygonsRepository?.isLocationInStZoneOnly(googleStyleLatLng).let { if (it == null || !it) "False" else "True" }

            return params;
        }

        @JvmStatic
        fun getBaseParams(analytics: MapLocationAnalytics): Map<String, String > {
            return BookingFlowAnalytics.BookingFlowHelper.getBookingFlowParams(analytics)
        }

        /**
         * Reads only the last heartbeat response: no response or no tripSupport gives none,
         * otherwise the result is online or offline according to isShowChatSupportIcon.
         */
        @JvmStatic
        fun getLiveSupportIconState(analytics: MapLocationAnalytics) : String {
            val tripSupport = HeartBeatManager.getInstance().getLastHeartBeatResponse()?.tripSupport
            if (null == tripSupport) {
                return "none"
            }

            return if (tripSupport.isShowChatSupportIcon) "online" else "offline"
        }
    }
}
