/*
 * Holds the last travel reason type as a string in its own preferences store, reached through one
 * lazily created, process-wide instance. save writes it, getLastTravelReason reads it or gives
 * null, and drop removes it.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.infra.repository.BaseRepository;

/** The type of the travel reason the rider chose last, offered again on the next booking. */
public class TravelReasonRepository extends BaseRepository {

    private static final String TRAVEL_REASON_PREFS = "via.rider.repository.TRAVEL_REASON_PREFS";
    private static final String LAST_TRAVEL_REASON = "via.rider.repository.LAST_TRAVEL_REASON";

    private static TravelReasonRepository instance;

    @NonNull
    public static synchronized TravelReasonRepository getInstance(@NonNull Context context) {
        // Only the first call's context is used; contexts passed in later calls are ignored
        // because the instance already exists.
        if (instance == null) {
            instance = new TravelReasonRepository(context);
        }
        return instance;
    }

    private TravelReasonRepository(@NonNull Context context) {
        super(context, TRAVEL_REASON_PREFS);
    }

    public void save(@Nullable String travelReasonType) {
        saveString(LAST_TRAVEL_REASON, travelReasonType);
    }

    @Nullable
    public String getLastTravelReason() {
        // With a null default, a reason that was never saved or was dropped reads as null.
        return getString(LAST_TRAVEL_REASON, null);
    }

    public void drop() {
        remove(LAST_TRAVEL_REASON);
    }
}
