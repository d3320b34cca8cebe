/*
 * Wraps the view that SupportMapFragment creates in a BaseRiderView and returns the wrapper as the
 * fragment's view. The gesture lock and the touch listener are kept in fields, so they may be set
 * before the view exists and are applied when it is created. The setters also apply them at once
 * whenever a view is present.
 */
package via.rider.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.SupportMapFragment;

import via.rider.components.BaseRiderView;
import via.rider.interfaces.MapTouchListener;

/**
 * The map screen's map: the map's view inside a {@link BaseRiderView}, which reports the rider's
 * touches to the activity and to the map controller, and can lock the map against gestures.
 */
public class MapFragment extends SupportMapFragment {
    @Nullable
    private BaseRiderView touchView;
    /**
     * Gestures stay on unless they are locked.
     */
    private boolean gesturesEnabled = true;
    @Nullable
    private MapTouchListener mapController;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        // A new wrapper is built every time the view is created, and it takes the stored lock and
        // listener right away.
        touchView = new BaseRiderView(requireActivity());
        touchView.addView(mapView);
        touchView.setGesturesEnabled(gesturesEnabled);
        touchView.setMapTouchListener(mapController);
        return touchView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the wrapper lets the destroyed view be freed. Until the next onCreateView, the
        // setters only store their values.
        touchView = null;
    }

    public void setGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
        if (touchView != null) {
            touchView.setGesturesEnabled(enabled);
        }
    }

    /** The controller that gets every raw touch on the map. */
    public void setMapController(@Nullable MapTouchListener controller) {
        mapController = controller;
        if (touchView != null) {
            touchView.setMapTouchListener(controller);
        }
    }
}
