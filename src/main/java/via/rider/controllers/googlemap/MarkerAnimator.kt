package via.rider.controllers.googlemap

import android.os.Handler
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.PolyUtil
import com.google.maps.android.SphericalUtil
import via.rider.eventbus.event.MapBusyEvent
import via.rider.interfaces.controller.RouteChangeListener
import via.rider.model.MapPoint
import via.rider.util.computeBearing

/*
 * Slides a marker from its current position to a target location in small steps ([MarkerAnimationStep]).
 */
class MarkerAnimator (val googleMapController: RideMapController) {

    val handler = Handler()

    /*
     * Animates the marker to the target location when it is more than 2 meters away.
     * Durations outside of (0, 12000) ms fall back to 10000 ms.
     */
    fun animateTo(marker: Marker, targetLocation: LatLng, rotate: Boolean, requestedDuration: Long, listener: RouteChangeListener?){
        val startPosition = marker.position

        // Moves of 2 meters or less are skipped entirely, so earlier animations keep running.
        if(SphericalUtil.computeDistanceBetween(targetLocation, startPosition) > 2) {
            val startTime = System.currentTimeMillis()
            val interpolator: Interpolator = LinearInterpolator()

            // Example: 5000 is used as is, while 0, a negative value or 12000 itself all become
            // 10000.
            val duration: Long = if(requestedDuration > 0 && requestedDuration < 12000){
                requestedDuration
            }else{
                10000
            }

            val path = arrayListOf(marker.position, targetLocation)
            // Clears every pending step on this handler, so only one slide runs at a time per
            // animator.
            handler.removeCallbacksAndMessages(null)

            if(rotate)
                marker.rotation = computeBearing(marker.position, targetLocation).toFloat()

            // starting long running process to show vehicle sliding
            handler.post(MarkerAnimationStep(startTime, marker, targetLocation, this, interpolator, duration, startPosition, path, listener))
        }
    }

    class MarkerAnimationStep (private val startTime: Long, private val marker: Marker?, private val targetLocation: LatLng, private val markerAnimator: MarkerAnimator, private val interpolator: Interpolator, private val duration: Long,
                               private val startPosition: LatLng, private val path: ArrayList<LatLng>, private val listener: RouteChangeListener? ): Runnable {

        private var lastPositionReportTime = startTime

        /*
         * Moves the marker one step towards the target and schedules the next step
         */
        override fun run() {
            // With no marker or an already-arrived marker the step keeps polling every 25 ms
            // without end.
            if (marker == null || marker.position == targetLocation) {
                markerAnimator.handler.postDelayed(this, 25)
                return
            }

            val elapsed = System.currentTimeMillis() - startTime
            // t passes 1 once elapsed exceeds duration, and the interpolated point then lies
            // beyond the target.
            val t = interpolator.getInterpolation(elapsed.toFloat() / duration)

            //check if the current time has passed the specified interval or not
            if(System.currentTimeMillis() - lastPositionReportTime > 2000){
                markerAnimator.googleMapController.postEvent(MapBusyEvent(false))
                lastPositionReportTime = System.currentTimeMillis()
            }

            val lngLatLng = LatLng(
                    t * targetLocation.latitude + (1 - t) * startPosition.latitude,
                    t * targetLocation.longitude + (1 - t) * startPosition.longitude
            )

            // Points off the straight start-to-target path by more than 0.1 m, such as overshoot
            // past the target, are not applied.
            if (PolyUtil.isLocationOnPath(lngLatLng, path, false, 0.1)) {
                marker.position = lngLatLng

                if (listener != null) {
                    val bearing = computeBearing(marker.position, targetLocation).toFloat()
                    listener.onRouteUpdated(MapPoint(lngLatLng, bearing.toDouble()), null, null)
                }
            }

            // The last step runs with t at or above 1; no further step is scheduled.
            if (t < 1.0f) {
                // run the next step after 25 ms
                markerAnimator.handler.postDelayed(this, 25)
            }
        }
    }
}
