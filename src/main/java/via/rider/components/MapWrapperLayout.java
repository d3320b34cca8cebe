/*
 * Treats child 0 as the map and every later child as an overlay. initialize stores the map and the
 * pin height and shifts the overlays up by that height; hideMarkers hides the overlays.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;

/**
 * Holds the map (its first child) and the marker views laid over it (the other children). The overlays
 * are lifted by the pickup pin's height so that they stand above the pin, and are hidden when the rider
 * taps the map.
 */
public class MapWrapperLayout extends RelativeLayout {
    @Nullable
    private GoogleMap googleMap;
    private int markerHeight;

    public MapWrapperLayout(@NonNull Context context) {
        super(context);
    }

    public MapWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initialize(@NonNull GoogleMap map, int markerHeight) {
        this.googleMap = map;
        this.markerHeight = markerHeight;
        // Starting at 1 skips the map. Example: a markerHeight of 60 moves each overlay 60 px up.
        // Children added after initialize are not shifted.
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(-markerHeight);
        }
    }

    @Nullable
    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public int getMarkerHeight() {
        return markerHeight;
    }

    public void hideMarkers() {
        // The overlays are set GONE, and this class never shows them again.
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.GONE);
        }
    }
}
