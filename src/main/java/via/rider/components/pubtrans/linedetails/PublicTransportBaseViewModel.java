/*
 * Supplies subclasses with the rider's credentials and client info for their requests, read anew
 * on every call. It also drives a refresh signal from a handler on the main looper.
 * startAutoRefresh and onLineInfoShown start the same self-reposting tick, aimed at the signal
 * from getProgressLiveData or from getLoadingState; stopAutoRefresh and onLineDetailsClosed remove
 * it. The view observes the signal, fetches when it turns true, and calls the matching reset
 * method to set it back to false.
 */
package via.rider.components.pubtrans.linedetails;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import via.rider.infra.utils.Optional;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.infra.ViaInfra;
import via.rider.repository.CredentialsRepository;
import via.rider.util.ClientInfoProvider;

/**
 * Base of the public-transport view models: the rider's credentials and client info that their
 * requests carry, and the progress state that their views observe. While auto refresh runs, the
 * refresh signal turns true once a minute; the view fetches again on it and resets it.
 */
public abstract class PublicTransportBaseViewModel extends ViewModel {

    /** How often a shown timetable or line is fetched again. */
    static final long REFRESH_INTERVAL_MS = 60_000L;

    /**
     * Unless a subclass overrides a getter, this one live value backs both the timetable and the
     * line signals, so setting or resetting either one changes both.
     */
    private final MutableLiveData<Boolean> progress = new MutableLiveData<>();
    /**
     * Ticks run on the main thread, which MutableLiveData.setValue requires.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());
    /**
     * The pending tick, kept so that removeCallbacks can find it; null when no refresh is running.
     */
    @Nullable
    private Runnable refreshTick;

    /** Whether a periodic refresh is running; subclasses may keep their own. */
    public MutableLiveData<Boolean> getProgressLiveData() {
        return progress;
    }

    /** Whether a request is loading; subclasses may keep their own. */
    public MutableLiveData<Boolean> getLoadingState() {
        return progress;
    }

    /** The logged-in rider, or null when nobody is logged in. */
    @Nullable
    protected WhoAmI getWhoAmI() {
        // A new repository reads the stored credentials on every call, so a login or logout is
        // seen by the next request.
        Optional<WhoAmI> credentials = new CredentialsRepository(ViaInfra.getContext()).getCredentials();
        return credentials.isPresent() ? credentials.get() : null;
    }

    @Nullable
    protected ClientInfo getClientInfo() {
        // Built anew on every call, like the credentials, so nothing is cached here.
        return new ClientInfoProvider(ViaInfra.getContext()).getClientInfo();
    }

    /** Signals a timetable refresh every {@link #REFRESH_INTERVAL_MS} until stopped. */
    public void startAutoRefresh() {
        startRefreshing(getProgressLiveData());
    }

    /** Stops the periodic refresh signal; a request already made still answers. */
    public void stopAutoRefresh() {
        if (refreshTick != null) {
            refreshHandler.removeCallbacks(refreshTick);
            refreshTick = null;
        }
    }

    /** Clears the timetable refresh signal once its fetch has started. */
    public void resetRefreshRequest() {
        getProgressLiveData().setValue(false);
    }

    /** Clears the line refresh signal once its fetch has started. */
    public void resetLoadingState() {
        getLoadingState().setValue(false);
    }

    /** A line's stops are on screen: they are fetched again every {@link #REFRESH_INTERVAL_MS}. */
    public void onLineInfoShown() {
        startRefreshing(getLoadingState());
    }

    /** The line details were left: no more refreshes. */
    public void onLineDetailsClosed() {
        stopAutoRefresh();
        // Clearing the signal keeps an observer that comes back later from fetching again on a
        // stale true.
        getLoadingState().setValue(false);
    }

    private void startRefreshing(MutableLiveData<Boolean> signal) {
        // Stopping first keeps at most one tick chain pending, so calling start twice, or
        // switching from timetable to line refresh, never doubles the rate.
        stopAutoRefresh();
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                // The first signal comes one interval after the start, not at once; for example, a
                // start at 0 s fires at 60 s, 120 s and so on.
                signal.setValue(true);
                // The tick re-posts itself, so the stored refreshTick stays the runnable to
                // remove, and removeCallbacks ends the whole chain.
                refreshHandler.postDelayed(this, REFRESH_INTERVAL_MS);
            }
        };
        refreshTick = tick;
        refreshHandler.postDelayed(tick, REFRESH_INTERVAL_MS);
    }
}
