/*
 * Carries a single integer x/y Point to event subscribers.
 */
package via.rider.eventbus.event

import android.graphics.Point

class MapPointEvent(val point: Point)
