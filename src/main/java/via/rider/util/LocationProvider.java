package via.rider.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import via.rider.frontend.entity.location.LatLng;
import via.rider.infra.ViaInfra;

/**
 * The app's source of the rider's location: the platform's {@link LocationManager} (GPS, network and
 * passive providers), never Play services. One instance per process ({@link #getInstance()}); it reads
 * the application context given to {@link #init(Context)}, or else the one {@link ViaInfra} keeps.
 * Without a context, permission or any provider, every answer is "no location" (null).
 */
public final class LocationProvider {

    /** Receives the rider's location as the app's LatLng, null when there is none. */
    public interface LocationCallback {
        void onLocation(@Nullable LatLng latLng);
    }

    /** Receives the rider's location as the app's LatLng, null when there is none. */
    public interface LatLngCallback {
        void onLatLng(@Nullable LatLng latLng);
    }

    /** Receives the platform location fix, null when there is none. */
    public interface LocationResultCallback {
        void onLocationResult(@Nullable Location location);
    }

    /**
     * Shared flags of one asynchronous location request that races a timeout: whichever side finishes
     * first marks itself, and the other side checks the mark and stays silent.
     */
    public static final class RequestState {
        private boolean locationDelivered;
        private boolean timedOut;

        public synchronized boolean isLocationDelivered() {
            return locationDelivered;
        }

        public synchronized void markLocationDelivered() {
            locationDelivered = true;
        }

        public synchronized boolean isTimedOut() {
            return timedOut;
        }

        public synchronized void markTimedOut() {
            timedOut = true;
        }
    }

    /**
     * The handle of a running update request, as {@link #requestLocationUpdates} returns it; give it to
     * {@link #removeLocationUpdates} to stop exactly that request.
     */
    private static final class UpdatesHandle extends via.rider.controllers.googlemap.LocationRequestHandle {
        UpdatesHandle(com.google.android.gms.location.LocationListener listener) {
            super(listener);
        }
    }

    /** How long {@link #requestLocation} waits for a first fix. */
    private static final long FIX_TIMEOUT_MILLIS = 30_000L;

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private static volatile LocationProvider instance;

    @Nullable
    private volatile Context context;

    private LocationProvider() {
    }

    public static LocationProvider getInstance() {
        if (instance == null) {
            synchronized (LocationProvider.class) {
                if (instance == null) {
                    instance = new LocationProvider();
                }
            }
        }
        return instance;
    }

    /** Sets the context whose {@link LocationManager} is asked; the application context is kept. */
    public static void init(@NonNull Context context) {
        Context app = context.getApplicationContext();
        getInstance().context = app != null ? app : context;
    }

    /** The last fix any provider knows, or null. */
    @Nullable
    public static Location lastKnownLocation() {
        return getInstance().getLastKnownLocation();
    }

    @Nullable
    private LocationManager locationManager() {
        // The running application's (ViaInfra's) context first, so a context given to init by an earlier start
        // of the application is not asked.
        Context ctx = ViaInfra.getContext() != null ? ViaInfra.getContext() : context;
        return ctx == null ? null : (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last-known fix among the enabled providers, or null (also without permission). */
    @Nullable
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        LocationManager manager = locationManager();
        if (manager == null) {
            return null;
        }
        Location best = null;
        List<String> providers = manager.getProviders(true);
        for (String provider : providers) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
                // No permission or no such provider: that provider knows nothing.
            }
        }
        return best;
    }

    /** Same as {@link #getLastKnownLocation()}. */
    @Nullable
    public Location getLocation() {
        return getLastKnownLocation();
    }

    /** Answers at once with the last known fix (null when there is none). */
    public void getLastLocation(@NonNull LocationResultCallback callback) {
        callback.onLocationResult(getLastKnownLocation());
    }

    /**
     * Answers with the last known fix when there is one; otherwise asks the enabled providers for one
     * fix and answers with the first that comes, or null (the providers no longer asked) when none
     * comes within {@link #FIX_TIMEOUT_MILLIS}. With no provider to ask, answers null at once.
     */
    @SuppressLint("MissingPermission")
    public void requestLocation(@NonNull LocationResultCallback callback) {
        Location last = getLastKnownLocation();
        if (last != null) {
            callback.onLocationResult(last);
            return;
        }
        LocationManager manager = locationManager();
        if (manager == null) {
            callback.onLocationResult(null);
            return;
        }
        boolean[] answered = {false};
        LocationListener[] holder = new LocationListener[1];
        holder[0] = location -> {
            if (!answered[0]) {
                answered[0] = true;
                manager.removeUpdates(holder[0]);
                callback.onLocationResult(location);
            }
        };
        boolean asked = false;
        for (String provider : PROVIDERS) {
            try {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, 0L, 0f, holder[0], Looper.getMainLooper());
                    asked = true;
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
                // Not allowed or no such provider.
            }
        }
        if (!asked) {
            callback.onLocationResult(null);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!answered[0]) {
                    answered[0] = true;
                    manager.removeUpdates(holder[0]);
                    callback.onLocationResult(null);
                }
            }, FIX_TIMEOUT_MILLIS);
        }
    }

    /** Answers with the rider's location as the app's LatLng (see {@link #requestLocation}). */
    public void getLocation(@NonNull LocationCallback callback) {
        requestLocation(location -> callback.onLocation(LatLngConverter.toLatLng(location)));
    }

    /** Answers with the rider's location as the app's LatLng (see {@link #requestLocation}). */
    public void getLocation(@NonNull LatLngCallback callback) {
        requestLocation(location -> callback.onLatLng(LatLngConverter.toLatLng(location)));
    }

    /** Same as {@link #getLocation(LocationCallback)}. */
    public void getCurrentLocation(@NonNull LocationCallback callback) {
        getLocation(callback);
    }

    /** Sends every fix of the enabled providers, at most about every {@code intervalMillis}, to the listener. */
    @NonNull
    public com.google.android.gms.location.LocationCallback requestLocationUpdates(@NonNull com.google.android.gms.location.LocationListener listener,
                                                   long intervalMillis) {
        return requestLocationUpdates(listener, intervalMillis, false);
    }

    /**
     * As {@link #requestLocationUpdates(com.google.android.gms.location.LocationListener, long)}; with
     * {@code deliverLastKnown} the last known fix, if any, is sent at once first.
     */
    @NonNull
    @SuppressLint("MissingPermission")
    public com.google.android.gms.location.LocationCallback requestLocationUpdates(@NonNull com.google.android.gms.location.LocationListener listener,
                                                   long intervalMillis, boolean deliverLastKnown) {
        UpdatesHandle handle = new UpdatesHandle(listener);
        if (deliverLastKnown) {
            Location last = getLastKnownLocation();
            if (last != null) {
                listener.onLocationChanged(last);
            }
        }
        LocationManager manager = locationManager();
        if (manager != null) {
            for (String provider : PROVIDERS) {
                try {
                    if (manager.isProviderEnabled(provider)) {
                        manager.requestLocationUpdates(provider, intervalMillis, 0f, handle, Looper.getMainLooper());
                    }
                } catch (SecurityException | IllegalArgumentException ignored) {
                    // Not allowed or no such provider.
                }
            }
        }
        return handle;
    }

    /** Stops the update request that {@link #requestLocationUpdates} returned; null or a foreign callback does nothing. */
    public void removeLocationUpdates(@Nullable com.google.android.gms.location.LocationCallback callback) {
        LocationManager manager = locationManager();
        if (manager != null && callback instanceof UpdatesHandle) {
            manager.removeUpdates((UpdatesHandle) callback);
        }
    }
}
