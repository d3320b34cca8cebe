/*
 * A singleton that sends heartbeat requests and schedules them on the main looper. It holds at
 * most one waiting beat and one request in flight, and the instance lock guards both.
 * requestHeartBeat either calls sendHeartBeat at once or posts a runnable that calls it later.
 * Each entry point calls cancelHeartBeat first, so the newest call wins. Successful answers go
 * into a volatile field that the getters read without locking.
 */
package via.rider.managers;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.request.HeartBeatRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.util.ClientInfoProvider;

/**
 * Sends the rider's heartbeats (where the rider is, which proposal it waits on) and keeps the last
 * answer, so screens can read the current ride's status between beats. One heartbeat is in flight
 * at a time: a new one, or {@link #cancelHeartBeat()}, cancels the one before (its listeners are
 * not called).
 */
public final class HeartBeatManager {

    private static HeartBeatManager instance;

    /**
     * Bound to the main looper, so delayed beats run on the main thread whatever thread scheduled
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    @Nullable
    private HeartBeatRequest currentRequest;
    /**
     * The delayed beat not yet run; it is kept so cancelHeartBeat can remove exactly this callback
     * from the handler.
     */
    @Nullable
    private Runnable pendingBeat;
    /**
     * Volatile because the response callback writes it, and the getters read it without taking the
     * instance lock.
     */
    @Nullable
    private volatile HeartBeatResponse lastHeartBeatResponse;

    private HeartBeatManager() {
    }

    @NonNull
    public static synchronized HeartBeatManager getInstance() {
        if (instance == null) {
            instance = new HeartBeatManager();
        }
        return instance;
    }

    /** Sends a heartbeat now; the answer is kept before it reaches the listener. */
    public synchronized void sendHeartBeat(@NonNull Context context, @Nullable WhoAmI whoAmI, boolean isForeground,
                                           @Nullable Long cityId, @Nullable Location location, @Nullable Long proposalId,
                                           boolean isRetry, @Nullable RequestFailureInvestigation investigation,
                                           @Nullable ResponseListener<HeartBeatResponse> listener,
                                           @Nullable ErrorListener errorListener) {
        // Cancelling first leaves no waiting beat, so a delayed beat cannot fire after this direct
        // send and replace its request.
        cancelHeartBeat();
        LatLng latLng = location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
        HeartBeatRequest request = new HeartBeatRequest(whoAmI, cityId, new ClientInfoProvider(context).getClientDetails(),
                latLng, proposalId, isForeground, isRetry,
                response -> {
                    // Stored before the listener runs, so a listener that calls getRideStatus
                    // already sees this answer.
                    lastHeartBeatResponse = response;
                    if (listener != null) listener.onResponse(response);
                },
                error -> {
                    if (errorListener != null) errorListener.onErrorResponse(error);
                });
        request.setFailureInvestigation(investigation);
        currentRequest = request;
        request.send();
    }

    /** Sends a heartbeat after {@code delayMillis} (now when null or not positive), unless cancelled before. */
    public synchronized void requestHeartBeat(@NonNull Context context, @Nullable WhoAmI whoAmI, boolean isForeground,
                                              @Nullable Long cityId, @Nullable Location location, @Nullable Long delayMillis,
                                              boolean isRetry, @Nullable RequestFailureInvestigation investigation,
                                              @Nullable ResponseListener<HeartBeatResponse> listener,
                                              @Nullable ErrorListener errorListener) {
        cancelHeartBeat();
        Runnable beat = () -> {
            synchronized (this) {
                pendingBeat = null;
            }
            // Delayed beats carry no proposal id: the argument is always null on this path.
            sendHeartBeat(context, whoAmI, isForeground, cityId, location, null, isRetry, investigation, listener, errorListener);
        };
        // For example, a delayMillis of 0 or -5 sends at once on the caller's thread, while 3000
        // posts the beat to run on the main thread three seconds later.
        if (delayMillis == null || delayMillis <= 0) {
            beat.run();
        } else {
            pendingBeat = beat;
            mainHandler.postDelayed(beat, delayMillis);
        }
    }

    /** Cancels the heartbeat in flight and the one waiting to be sent. */
    public synchronized void cancelHeartBeat() {
        // Removes only this runnable; a beat that is already running has cleared the field itself
        // under the lock.
        if (pendingBeat != null) {
            mainHandler.removeCallbacks(pendingBeat);
            pendingBeat = null;
        }
        if (currentRequest != null) {
            currentRequest.cancel();
            currentRequest = null;
        }
    }

    /** The last heartbeat answer; null before the first. */
    @Nullable
    public HeartBeatResponse getLastHeartBeatResponse() {
        return lastHeartBeatResponse;
    }

    /** The status of the rider's current ride by the last heartbeat; null without one. */
    @Nullable
    public RideStatus getRideStatus() {
        // Reads the volatile field once, so both checks below use the same answer even if a new
        // one arrives meanwhile.
        HeartBeatResponse response = lastHeartBeatResponse;
        if (response == null) return null;
        // A current ride's status wins; without a current ride, the pending-ride status is
        // returned, and that may itself be null.
        if (response.getCurrentRideDetails() != null) return response.getCurrentRideDetails().getRideStatus();
        return response.getPendingRideStatus();
    }
}
