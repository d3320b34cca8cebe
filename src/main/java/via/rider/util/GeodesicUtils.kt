/*
 * Finds the great-circle path between two map points and splits it into short two-point paths, so
 * a caller can draw it as a polyline. computeGeodesicRoute samples 51 evenly spaced points along
 * the path using interpolate, then pairs neighbouring points into pieces. In dashed mode only
 * every other pair is kept.
 */
package via.rider.util

import com.google.android.gms.maps.model.LatLng
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The shortest line over the earth (great circle) between two points, cut into short paths so a
 * caller can colour or dash them.
 */
object GeodesicUtils {

    /**
     * 50 pieces need 51 points, at fractions 0, 0.02 and so on up to 1.
     */
    private const val SEGMENTS = 50

    /** The line's pieces, in order from the start point; each path holds two points. */
    class GeodesicResult(val paths: List<List<LatLng>>?)

    /**
     * Null when a point is missing or both are the same. With [dashed], every other piece is
     * left out, so the line is drawn as dashes.
     */
    @JvmStatic
    fun computeGeodesicRoute(from: LatLng?, to: LatLng?, dashed: Boolean): GeodesicResult? {
        /**
         * The equality check relies on LatLng.equals, so only exactly equal coordinates count as
         * the same point.
         */
        if (from == null || to == null || from == to) {
            return null
        }
        val points = (0..SEGMENTS).map { interpolate(from, to, it.toDouble() / SEGMENTS) }
        /**
         * With dashed, only the even-numbered pieces are kept, 25 of the 50. Each piece joins
         * neighbouring points i and i+1.
         */
        val paths = (0 until SEGMENTS)
            .filter { !dashed || it % 2 == 0 }
            .map { listOf(points[it], points[it + 1]) }
        return GeodesicResult(paths)
    }

    /** The point at [fraction] of the great-circle way from [from] to [to]. */
    private fun interpolate(from: LatLng, to: LatLng, fraction: Double): LatLng {
        val lat1 = Math.toRadians(from.latitude)
        val lng1 = Math.toRadians(from.longitude)
        val lat2 = Math.toRadians(to.latitude)
        val lng2 = Math.toRadians(to.longitude)
        val dLat = lat2 - lat1
        val dLng = lng2 - lng1
        // The haversine term h gives the central angle between the two points in radians.
        val h = sin(dLat / 2) * sin(dLat / 2) + cos(lat1) * cos(lat2) * sin(dLng / 2) * sin(dLng / 2)
        val angle = 2 * asin(sqrt(h))
        // Near-equal points give an angle close to zero. Returning the start here avoids dividing
        // by sin(angle), which is almost zero.
        if (angle < 1e-12) {
            return from
        }
        // These are the spherical-interpolation weights. fraction 0 gives a = 1 and b = 0, which
        // is the start point, and fraction 1 gives the end point.
        val a = sin((1 - fraction) * angle) / sin(angle)
        val b = sin(fraction * angle) / sin(angle)
        val x = a * cos(lat1) * cos(lng1) + b * cos(lat2) * cos(lng2)
        val y = a * cos(lat1) * sin(lng1) + b * cos(lat2) * sin(lng2)
        val z = a * sin(lat1) + b * sin(lat2)
        // The 3-D point is turned back into degrees. atan2 keeps the longitude within −180 to 180.
        return LatLng(Math.toDegrees(atan2(z, sqrt(x * x + y * y))), Math.toDegrees(atan2(y, x)))
    }
}
