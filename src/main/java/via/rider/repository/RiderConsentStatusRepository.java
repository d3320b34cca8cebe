/*
 * Keeps the consent flag in a preferences store and mirrors it in a LiveData for observers. The
 * constructor seeds the LiveData from storage, isAnalyticsTrackingEnabled reads storage directly,
 * and setAnalyticsTrackingEnabled writes storage first and then the LiveData.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import via.rider.infra.repository.BaseRepository;

/**
 * Whether the rider allows analytics tracking. Off until the rider consents; observers hear the
 * current value at once and every change after, while their owner is active.
 */
public class RiderConsentStatusRepository extends BaseRepository {

    private static final String CONSENT_STATUS_PREFS = "via.rider.repository.CONSENT_STATUS_PREFS";
    private static final String ANALYTICS_TRACKING_ENABLED = "via.rider.repository.ANALYTICS_TRACKING_ENABLED";

    private final MutableLiveData<Boolean> analyticsTrackingEnabled = new MutableLiveData<>();

    public RiderConsentStatusRepository(@NonNull Context context) {
        super(context, CONSENT_STATUS_PREFS);
        // setValue is used here, so the repository must be built on the main thread, because
        // LiveData rejects setValue from any other thread.
        analyticsTrackingEnabled.setValue(getBoolean(ANALYTICS_TRACKING_ENABLED, false));
    }

    public boolean isAnalyticsTrackingEnabled() {
        return getBoolean(ANALYTICS_TRACKING_ENABLED, false);
    }

    public void observeAnalyticsTrackingEnabled(@NonNull LifecycleOwner owner, @NonNull Observer<Boolean> callback) {
        analyticsTrackingEnabled.observe(owner, callback);
    }

    /** Stores the rider's answer and tells the observers. */
    public void setAnalyticsTrackingEnabled(boolean enabled) {
        setBoolean(ANALYTICS_TRACKING_ENABLED, enabled);
        // postValue hands the update to the main thread, so this may be called from any thread.
        // Observers hear the change shortly after the stored value has already changed.
        analyticsTrackingEnabled.postValue(enabled);
    }
}
