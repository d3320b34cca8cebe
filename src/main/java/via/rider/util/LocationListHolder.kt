/*
 * Holds two optional polygon lists and a readiness flag that callers set; clearLocations resets
 * all three together.
 */
package via.rider.util

import via.rider.frontend.entity.location.ManualSelectionPolygon

class LocationListHolder {
    var locationsReady = false
    var firstLocations: List<ManualSelectionPolygon>? = null
    var secondLocations: List<ManualSelectionPolygon>? = null

    fun clearLocations() {
        firstLocations = null
        secondLocations = null
        locationsReady = false
    }
}
