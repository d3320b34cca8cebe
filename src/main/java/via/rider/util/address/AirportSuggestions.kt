/*
 * Builds the list of airport and manually whitelisted place suggestions for the rider's current
 * city from the service-area polygons held in the polygons repository. Each zone flagged for
 * manual whitelist selection is turned into a point taken from its first vertex. That point must
 * lie inside the service area and between 300 m and 50 km from the rider's origin, and the origin
 * must lie outside the zone's own polygon. The only shared state is the repositories, which are
 * read but never modified. The result is empty when no zones are loaded or the payload carries a
 * polygon chosen with a manually selected origin.
 */
package via.rider.util.address

import android.location.Location
import android.text.TextUtils
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import via.rider.infra.logging.ViaLogger
import via.rider.interfaces.ServiceAreaChecker
import via.rider.model.SerializableAddress
import via.rider.model.SerializableSuggestion
import via.rider.model.SuggestionType
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.payload.CorePayload

object AirportSuggestions {

    private val LOGGER: ViaLogger = ViaLogger.getLogger(AirportSuggestions::class.java)

    @JvmStatic
    fun buildSuggestions(
        serviceAreaMatcher: ServiceAreaChecker,
        location: Location?,
        payload: CorePayload?,
        repositoriesContainer: RepositoriesContainer
    ): ArrayList<SerializableSuggestion> {
        val suggestions = ArrayList<SerializableSuggestion>()
        val manualWhitelistLocation = Location("")
        // A polygon chosen with a manually selected origin suppresses every suggestion; otherwise
        // this is null and the zone scan can run.
        val originManuallySelectedPolygon = if (payload?.isOriginManuallySelected == true) payload.originManuallySelectedPolygon else null
        val zoneList = repositoriesContainer.polygonsRepository.serviceAreaResponse?.polygonList
        if (!zoneList.isNullOrEmpty() && originManuallySelectedPolygon == null) {
            val zones = repositoriesContainer.polygonsRepository.serviceAreaResponse?.polygonList
            if (zones != null) {
                for (zone in zones) {
                    if (!zone.isManualWhitelistSelection) continue
                    val cityIdGoogle = zone.cityId
                    // Zones of other cities are skipped, and the current city is read through
                    // getCityId rather than from the container passed in.
                    if (cityIdGoogle == getCityId()) {
                        val suggestionLabel = zone.label
                        val latLangList = zone.latLngList
                        var latitude = 0.0
                        var longitude = 0.0
                        // The zone's first vertex becomes the suggestion point; an empty list or a
                        // null first entry leaves both coordinates at 0.0.
                        if (latLangList.isNotEmpty()) {
                            latLangList[0]?.let {
                                latitude = it.lat
                                longitude = it.lng
                            }
                        }
                        // A coordinate of exactly 0.0 counts as no point, and a blank label also
                        // skips the zone.
                        if (latitude != 0.0 && longitude != 0.0 && !TextUtils.isEmpty(suggestionLabel)) {
                            if (serviceAreaMatcher.isWithinServiceArea(LatLng(latitude, longitude))) {
                                // One Location instance is reused for every zone and is
                                // overwritten here before its distance check.
                                manualWhitelistLocation.latitude = latitude
                                manualWhitelistLocation.longitude = longitude
                                val originLatLngPayload = payload?.originLatLng
                                val originLatLngStored = if (originLatLngPayload != null) LatLng(originLatLngPayload.lat, originLatLngPayload.lng) else null
                                val isInDistanceRange = isWithinDistanceRange(location, manualWhitelistLocation, 300, 50000, payload)
                                // Without a payload origin no suggestion is added, even if the
                                // location argument passed the distance check.
                                if (isInDistanceRange && originLatLngStored != null) {
                                    // The suggestion is offered only when the origin lies outside
                                    // the zone's googleTypLatLngList polygon, tested with
                                    // non-geodesic edges; a null polygon adds nothing.
                                    if (zone.googleTypLatLngList != null && !PolyUtil.containsLocation(originLatLngStored, zone.googleTypLatLngList, false)) {
                                        val suggestion = SerializableSuggestion(
                                            SerializableAddress(
                                                latitude,
                                                longitude,
                                                suggestionLabel,
                                            )
                                        )
                                        // Airport zones and other whitelisted zones take the same
                                        // path and differ only in the suggestion type.
                                        suggestion.suggestionType = if (zone.isAirport)
                                            SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT
                                        else
                                            SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT
                                        suggestions.add(suggestion)
                                    }
                                }
                                LOGGER.debug("AirportSuggestions: 5. suggestions.size = ${suggestions.size}")
                            }
                        }
                    }
                }
            }
        }
        return suggestions
    }

    // Measures from the payload's origin when present, otherwise from the given location
    private fun isWithinDistanceRange(
        location: Location?,
        manualWhitelistLocation: Location,
        minDistance: Int,
        maxDistance: Int,
        payload: CorePayload?,
    ): Boolean {
        val usedLocation = payload?.originLatLng?.let {
            Location("").apply {
                latitude = it.lat
                longitude = it.lng
            }
        } ?: location
        // Stays false when there is neither a payload origin nor a location.
        var isOutOfServiceArea = false
        usedLocation?.let {
            val distance = it.distanceTo(manualWhitelistLocation)
            // Both bounds are exclusive and measured in meters, so 10,000 m gives true while
            // exactly 300 m or 50,000 m gives false.
            if (distance > minDistance && distance < maxDistance) {
                isOutOfServiceArea = true
            }
        }
        return isOutOfServiceArea
    }

    /**
     * Reads the singleton container's city repository rather than any container passed to
     * buildSuggestions, so it reflects the city current at the time of the call.
     */
    fun getCityId(): Long? {
        return RepositoriesContainer.getInstance().getCityRepository().city.cityId
    }
}
