/*
 * Pairs a map marker with flags saying whether it is a line's current stop or an edge, both of
 * which setStopMarkersVisible keeps visible.
 */
package via.rider.controllers.googlemap;

import com.google.android.gms.maps.model.Marker;

class StopMarkerHolder {
    Marker marker;
    boolean isCurrentStop;
    boolean isEdge;

    public StopMarkerHolder(Marker marker, boolean isCurrentStop, boolean isEdge) {
        this.marker = marker;
        this.isCurrentStop = isCurrentStop;
        this.isEdge = isEdge;
    }

    public StopMarkerHolder(Marker marker) {
        this.marker = marker;
        this.isCurrentStop = false;
        this.isEdge = false;
    }
}
