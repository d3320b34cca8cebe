/*
 * Keeps the app's coordinate type and Google's apart. The to and from functions copy latitude and
 * longitude field by field, and the many aliases all reduce to these two conversions plus one from
 * Location. The geometry functions work on Google's type through SphericalUtil and PolyUtil, so
 * distances are metres on the sphere. Polygons are read through outline, and
 * isAnyPolygonContainsLatLng drops every polygon without a supplier, so with no suppliers given
 * nothing matches.
 */
package via.rider.util

import android.content.Intent
import android.location.Location
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.PolyUtil
import com.google.maps.android.SphericalUtil
import via.rider.frontend.entity.location.City
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.entity.location.ManualSelectionPolygon
import com.google.android.gms.maps.model.LatLng as GoogleLatLng

/**
 * Converts between the app's [LatLng] (as the server sends it), Google's map [GoogleLatLng] and the
 * platform's [Location], and answers the small geometric questions the map code asks (distances,
 * midpoints, points in polygons). A null point converts to null.
 */
object LatLngConverter {

    /** Intent extras under which a screen receives the rider's location. */
    const val EXTRA_CURRENT_LOCATION_LAT = "via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT"
    const val EXTRA_CURRENT_LOCATION_LNG = "via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG"

    /** How far [moveTowards] moves a point, in metres. */
    private const val MOVE_STEP_METERS = 10.0

    /** How far [getLocationTowardsCenter] moves a point, in metres. */
    private const val TOWARDS_CENTER_STEP_METERS = 100.0

    /** Headings (degrees) of the points [getPointsAround] gives, clockwise from north. */
    private val AROUND_HEADINGS = doubleArrayOf(0.0, 45.0, 90.0, 135.0, 180.0, 225.0, 270.0, 315.0)

    // ---- app LatLng -> Google LatLng ----

    @JvmStatic
    fun toGoogleLatLng(latLng: LatLng?): GoogleLatLng? = latLng?.let { GoogleLatLng(it.lat, it.lng) }

    /**
     * The aliases below all return toGoogleLatLng's result unchanged.
     */
    @JvmStatic
    fun convertToGoogleLatLng(latLng: LatLng?): GoogleLatLng? = toGoogleLatLng(latLng)

    @JvmStatic
    fun toMapLatLng(latLng: LatLng?): GoogleLatLng? = toGoogleLatLng(latLng)

    @JvmStatic
    fun toMapsLatLng(latLng: LatLng?): GoogleLatLng? = toGoogleLatLng(latLng)

    /**
     * This toLatLng takes the app's type; the overload taking a Location goes the other way, to
     * the app's type.
     */
    @JvmStatic
    fun toLatLng(latLng: LatLng?): GoogleLatLng? = toGoogleLatLng(latLng)

    @JvmStatic
    fun toLocation(latLng: LatLng?): GoogleLatLng? = toGoogleLatLng(latLng)

    @JvmStatic
    fun convert(latLng: LatLng?): GoogleLatLng? = toGoogleLatLng(latLng)

    // ---- Google LatLng -> app LatLng ----

    @JvmStatic
    fun fromGoogleLatLng(latLng: GoogleLatLng?): LatLng? = latLng?.let { LatLng(it.latitude, it.longitude) }

    /**
     * Overloads are chosen by parameter type: a Google point here goes to the app's type.
     */
    @JvmStatic
    fun convert(latLng: GoogleLatLng?): LatLng? = fromGoogleLatLng(latLng)

    @JvmStatic
    fun toBackendLatLng(latLng: GoogleLatLng?): LatLng? = fromGoogleLatLng(latLng)

    /**
     * Unlike the nullable conversions, these two require a point and always return one.
     */
    @JvmStatic
    fun toViaLatLng(latLng: GoogleLatLng): LatLng = LatLng(latLng.latitude, latLng.longitude)

    @JvmStatic
    fun toRiderLatLng(latLng: GoogleLatLng): LatLng = LatLng(latLng.latitude, latLng.longitude)

    // ---- Location -> app LatLng ----

    @JvmStatic
    fun toLatLng(location: Location?): LatLng? = location?.let { LatLng(it.latitude, it.longitude) }

    /** The rider's last known location, or else the city's centre, or else (0, 0). */
    @JvmStatic
    fun getLastKnownLocation(location: Location?, city: City?): LatLng =
        toLatLng(location) ?: city?.cityCenter?.let { LatLng(it.lat, it.lng) } ?: LatLng()

    /** As [getLastKnownLocation], with the provider's last known fix. */
    @JvmStatic
    fun getLastKnownLocation(provider: LocationProvider, city: City?): LatLng =
        getLastKnownLocation(provider.lastKnownLocation, city)

    /** As [getLastKnownLocation]. */
    @JvmStatic
    fun toLatLng(provider: LocationProvider, city: City?): LatLng = getLastKnownLocation(provider, city)

    /**
     * Puts the location on the intent as [EXTRA_CURRENT_LOCATION_LAT]/[EXTRA_CURRENT_LOCATION_LNG]:
     * the fix when there is one, else the fallback; with neither, the intent is left as it is.
     */
    @JvmStatic
    fun putLocationExtras(intent: Intent, location: Location?, fallback: LatLng?) {
        // The elvis chain returns early with nothing written, so a reader never finds one extra
        // without the other.
        val latLng = toLatLng(location) ?: fallback ?: return
        intent.putExtra(EXTRA_CURRENT_LOCATION_LAT, latLng.lat)
        intent.putExtra(EXTRA_CURRENT_LOCATION_LNG, latLng.lng)
    }

    // ---- geometry ----

    /** Distance in metres along the earth's surface. */
    @JvmStatic
    fun distanceBetween(from: GoogleLatLng, to: GoogleLatLng): Double = SphericalUtil.computeDistanceBetween(from, to)

    /** Distance in metres along the earth's surface. */
    @JvmStatic
    fun computeDistance(from: GoogleLatLng, to: GoogleLatLng): Float = distanceBetween(from, to).toFloat()

    /** The point halfway along the great circle between the two. */
    @JvmStatic
    fun getMidpoint(from: GoogleLatLng, to: GoogleLatLng): GoogleLatLng = SphericalUtil.interpolate(from, to, 0.5)

    /** Moves [from] [MOVE_STEP_METERS] towards [to]; a point closer than that lands on [to]. */
    @JvmStatic
    fun moveTowards(from: GoogleLatLng, to: GoogleLatLng): GoogleLatLng = step(from, to, MOVE_STEP_METERS)

    /**
     * Moves [location] [TOWARDS_CENTER_STEP_METERS] towards [center] (landing on the centre when it is
     * closer); null when either is missing.
     */
    @JvmStatic
    fun getLocationTowardsCenter(location: GoogleLatLng?, center: GoogleLatLng?): GoogleLatLng? {
        if (location == null || center == null) return null
        // The step is 100 m whatever the distance: a point 80 m out lands on the centre, and one 1
        // km out ends 900 m from it.
        return step(location, center, TOWARDS_CENTER_STEP_METERS)
    }

    /** Eight points at [distanceMeters] around [center], clockwise from north. */
    @JvmStatic
    fun getPointsAround(center: GoogleLatLng, distanceMeters: Double): List<GoogleLatLng> =
        AROUND_HEADINGS.map { SphericalUtil.computeOffset(center, distanceMeters, it) }

    /** Whether any of the polygons holds the point (its edge counts as inside). */
    @JvmStatic
    fun containsPoint(polygons: List<ManualSelectionPolygon>?, latLng: GoogleLatLng?): Boolean {
        // No polygons or no point always answers false.
        if (polygons.isNullOrEmpty() || latLng == null) return false
        // An outline needs at least three points to enclose an area, so shorter ones are skipped.
        // any() stops at the first polygon that holds the point.
        return polygons.any { polygon -> outline(polygon).let { it.size >= 3 && PolyUtil.containsLocation(latLng, it, true) } }
    }

    @JvmStatic
    fun isLocationInPolygons(polygons: List<ManualSelectionPolygon>?, latLng: GoogleLatLng?): Boolean = containsPoint(polygons, latLng)

    /** Whether the point lies in a polygon served by one of the given suppliers. */
    @JvmStatic
    fun isAnyPolygonContainsLatLng(
        latLng: GoogleLatLng?,
        polygons: List<ManualSelectionPolygon>?,
        vararg suppliers: via.rider.frontend.entity.ride.RideSupplier?
    ): Boolean = containsPoint(polygons?.filter { it.supplier != null && it.supplier in suppliers }, latLng)

    /** The diagonal of the polygon's bounding box in metres; 0 for a missing or empty polygon. */
    @JvmStatic
    fun getPolygonSizeInMeters(polygon: ManualSelectionPolygon?): Double {
        val points = polygon?.let { outline(it) } ?: return 0.0
        // LatLngBounds.Builder.build throws when no point was included, so an empty outline must
        // stop here.
        if (points.isEmpty()) return 0.0
        val bounds = LatLngBounds.Builder().apply { points.forEach { include(it) } }.build()
        // Example: a box spanning 0.01° of latitude and 0.01° of longitude at the equator has a
        // diagonal of about 1570 m.
        return SphericalUtil.computeDistanceBetween(bounds.southwest, bounds.northeast)
    }

    /** The polygon's outline in Google's type: the client-side copy when filled in, else the server's points. */
    private fun outline(polygon: ManualSelectionPolygon): List<GoogleLatLng> =
        polygon.googleTypLatLngList?.takeIf { it.isNotEmpty() }
            ?: polygon.latLngList.mapNotNull { toGoogleLatLng(it) }

    private fun step(from: GoogleLatLng, to: GoogleLatLng, meters: Double): GoogleLatLng {
        // Example: for a point 250 m away and a 100 m step, the fraction is 100 / 250 = 0.4, which
        // lies 100 m along the great circle.
        val distance = SphericalUtil.computeDistanceBetween(from, to)
        // Returning the target when it is within reach avoids overshooting, and a division by zero
        // when both points are the same.
        if (distance <= meters) return to
        return SphericalUtil.interpolate(from, to, meters / distance)
    }
}
