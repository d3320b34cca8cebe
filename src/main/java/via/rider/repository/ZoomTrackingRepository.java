/*
 * Stores the map's follow mode as a string under one key in its own preferences store. drop calls
 * the base clear instead of removing that key alone.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.infra.repository.BaseRepository;

/** What the map's centring button last followed during a ride (the rider's location or the car). */
public class ZoomTrackingRepository extends BaseRepository {

    private static final String ZOOM_TRACKING_PREFS = "via.rider.repository.ZOOM_TRACKING_PREFS";
    private static final String ZOOM_MODE = "via.rider.repository.ZOOM_MODE";

    public ZoomTrackingRepository(@NonNull Context context) {
        super(context, ZOOM_TRACKING_PREFS);
    }

    public void setZoomMode(@Nullable String zoomMode) {
        // The mode is kept as free text, and nothing here checks it against known modes.
        saveString(ZOOM_MODE, zoomMode);
    }

    public void drop() {
        clear();
    }
}
