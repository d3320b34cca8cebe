/*
 * Computes the initial great-circle bearing from start to end, in degrees clockwise from north,
 * using the spherical forward-azimuth formula.
 */
package via.rider.util

import com.google.android.gms.maps.model.LatLng
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

fun computeBearing(
    start: LatLng,
    end: LatLng
): Double {
    val startLat = Math.toRadians(start.latitude)
    val endLat = Math.toRadians(end.latitude)
    val longitudeDiff = Math.toRadians(end.longitude - start.longitude)

    val y = sin(longitudeDiff) * cos(endLat)
    val x = cos(startLat) * sin(endLat) -
        sin(startLat) * cos(endLat) * cos(longitudeDiff)

    // atan2 gives -180..180; adding 360 and taking the remainder maps it to [0, 360), so -90
    // becomes 270.
    return (Math.toDegrees(atan2(y, x)) + 360.0) % 360.0
}
