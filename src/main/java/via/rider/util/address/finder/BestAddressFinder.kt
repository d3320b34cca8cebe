/*
 * Picks the geocoded address that best describes a point by trying groups of address types in a
 * fixed order of preference, each group with its own distance cap, and returns the nearest match
 * from the first group that yields one.
 */
package via.rider.util.address.finder

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import via.rider.frontend.entity.google.GeocodedAddress

object BestAddressFinder {

    /**
     * Returns the address nearest to location among those sharing at least one type with
     * typeFilter and lying within maxDistanceMeters, with no cap when that is null; addresses
     * without geometry are skipped, and on equal distance the earlier address wins because the
     * comparison is strict.
     */
    private fun findClosestAddress(
        location: LatLng,
        geocodedAddresses: List<GeocodedAddress>,
        typeFilter: List<String>,
        maxDistanceMeters: Int? = null
    ): GeocodedAddress? {
        var closestAddress: GeocodedAddress? = null
        var minDistance: Double? = null
        for (address in geocodedAddresses) {
            val containsType = address.types.intersect(typeFilter).isNotEmpty()
            if (containsType) {
                val latLng = address.geometry?.location?.googleStyleLatLng ?: continue
                val distance = SphericalUtil.computeDistanceBetween(location, latLng)
                val isCandidate = (maxDistanceMeters == null || distance <= maxDistanceMeters) &&
                        (minDistance == null || distance < minDistance)
                if (isCandidate) {
                    minDistance = distance
                    closestAddress = address
                }
            }
        }
        return closestAddress
    }

    @JvmStatic
    fun findBestAddress(geocodedAddresses: List<GeocodedAddress>, location: LatLng): GeocodedAddress? {
        // For example, a street_address 80 m away is rejected here, so a transit_station 100 m
        // away would be chosen in the next tier; a locality is accepted at any distance, and the
        // result is null only when no tier matches.
        var bestAddress = findClosestAddress(location, geocodedAddresses, listOf("street_address"), maxDistanceMeters = 70)
        if (bestAddress == null) {
            bestAddress = findClosestAddress(
                location,
                geocodedAddresses,
                listOf("bus_station", "establishment", "point_of_interest", "transit_station"),
                maxDistanceMeters = 120
            )
            if (bestAddress == null) {
                bestAddress = findClosestAddress(location, geocodedAddresses, listOf("route"), maxDistanceMeters = 120)
                if (bestAddress == null) {
                    bestAddress = findClosestAddress(location, geocodedAddresses, listOf("locality"), maxDistanceMeters = null)
                }
            }
        }
        return bestAddress
    }
}
