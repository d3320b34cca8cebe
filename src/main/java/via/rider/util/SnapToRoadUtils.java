/*
 * Snaps one coordinate to a road through a snap-to-road request. It reports the first snapped
 * point, converted to a Google Maps LatLng, or an error through SnapToRoadListener. The returned
 * request has already been sent, and null is returned when no request was made.
 */
package via.rider.util;

import com.google.android.gms.maps.model.LatLng;

import via.rider.frontend.entity.google.SnappedPoint;
import via.rider.frontend.request.RiderBaseRequest;
import via.rider.frontend.request.google.SnapToRoadRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;

public final class SnapToRoadUtils {


    private static final ViaLogger logger = ViaLogger.getLogger(SnapToRoadUtils.class);

    public static RiderBaseRequest snapToRoad(LatLng latLng, String placesApiKey, SnapToRoadListener listener) {
        // A missing listener throws at once, since there would be no way to report a result or an
        // error.
        if (listener == null) {
            logger.error("ISnapToRoadListener must be declared");
            throw new IllegalStateException("ISnapToRoadListener must be declared");
        }
        // A missing point is reported through the listener, not thrown, and no request is sent.
        if (latLng == null) {
            logger.error("Origin point must be declared");
            listener.onError(new APIError("Origin point must be declared"));
            return null;
        }
        RiderBaseRequest request = new SnapToRoadRequest(latLng, true, placesApiKey).createRequest(response -> {
            logger.debug("GoogleSnapToRoadResponse: " + response);
            if (response != null && response.getSnappedPoints() != null && !response.getSnappedPoints().isEmpty() && response.getSnappedPoints().get(0) != null) {
                // only the first snapped point is used
                SnappedPoint point = response.getSnappedPoints().get(0);
                listener.onSnapped(LatLngConverter.toGoogleLatLng(point.getLocation()));
            } else {
                // A null response, a null or empty point list, and a null first point all count as
                // an error.
                listener.onError(new APIError("response doesn't have all required fields"));
            }
        }, error -> {
            logger.debug("GoogleSnapToRoadResponse: onErrorResponse: " + error);
            listener.onError(error);

        });
        request.send();
        return request;
    }

    public interface SnapToRoadListener {

        void onSnapped(LatLng latLng);

        void onError(Exception error);
    }
}
