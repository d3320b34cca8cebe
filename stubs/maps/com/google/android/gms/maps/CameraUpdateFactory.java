// Stand-in for Play-services maps: builds camera changes (position, target, zoom, bounds, scroll).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Lacks zoomIn, zoomOut, zoomTo and zoomBy, which the Play-services factory also offers.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(map -> cameraPosition);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(map -> new CameraPosition.Builder(map.getCameraPosition()).target(latLng).build());
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(map -> new CameraPosition.Builder(map.getCameraPosition()).target(latLng).zoom(zoom).build());
    }

    /** Fits the bounds inside the map's viewport (less its padding) with the given padding on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            int[] mapPadding = map.getPadding();
            int w = map.getViewportWidth() - mapPadding[0] - mapPadding[2];
            int h = map.getViewportHeight() - mapPadding[1] - mapPadding[3];
            return fit(map, bounds, w - 2 * padding, h - 2 * padding);
        });
    }

    /** Fits the bounds inside a width x height box (centred on the map) with the given padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(map -> fit(map, bounds, width - 2 * padding, height - 2 * padding));
    }

    /** Moves the camera by the given pixels on screen (positive x to the right, positive y down). */
    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate(map -> {
            Projection projection = map.getProjection();
            Point center = projection.toScreenLocation(map.getCameraPosition().target);
            LatLng target = projection.fromScreenLocation(
                    new Point(Math.round(center.x + xPixel), Math.round(center.y + yPixel)));
            return new CameraPosition.Builder(map.getCameraPosition()).target(target).build();
        });
    }

    private static CameraPosition fit(GoogleMap map, LatLngBounds bounds, int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0.");
        }
        double west = Projection.mercatorX(bounds.southwest.longitude);
        double east = Projection.mercatorX(bounds.northeast.longitude);
        if (east < west) {
            east += 1.0;
        }
        double north = Projection.mercatorY(bounds.northeast.latitude);
        double south = Projection.mercatorY(bounds.southwest.latitude);
        double spanX = Math.max(east - west, 1e-12);
        double spanY = Math.max(south - north, 1e-12);
        double zoomX = Math.log(width / (spanX * Projection.TILE_DP * map.getDensity())) / Math.log(2);
        double zoomY = Math.log(height / (spanY * Projection.TILE_DP * map.getDensity())) / Math.log(2);
        float zoom = map.clampZoom((float) Math.min(zoomX, zoomY));
        double centerX = (west + east) / 2.0;
        LatLng target = Projection.fromMercator(centerX - Math.floor(centerX), (north + south) / 2.0);
        return new CameraPosition(target, zoom, 0f, 0f);
    }
}
