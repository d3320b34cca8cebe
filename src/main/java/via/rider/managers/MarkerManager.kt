/*
 * A bare mutable list that callers add to, read and clear directly, with no locking or rules of
 * its own.
 */
package via.rider.managers

import com.google.android.gms.maps.model.Marker

/**
 * The markers the map shows for the rider's ride route, kept by the view model so they outlive
 * the screen's controllers; the route drawing takes them from here.
 */
class MarkerManager {

    val items: MutableList<Marker> = ArrayList()
}
