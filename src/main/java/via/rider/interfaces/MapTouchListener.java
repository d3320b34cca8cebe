/*
 * Receives each MotionEvent from a touch on the map.
 */
package via.rider.interfaces;

import android.view.MotionEvent;

public interface MapTouchListener {
    void onMapTouch(MotionEvent motionEvent);
}
