/*
 * Keeps the current ride id under one key. save with a value writes it, save with null or drop
 * removes it, and getRideId wraps the result in the app's Optional.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.infra.repository.BaseRepository;
import via.rider.infra.utils.Optional;

/** The id of the rider's current ride, kept while the ride goes on; absent when there is none. */
public class RideRepository extends BaseRepository {

    private static final String RIDE_PREFS = "via.rider.repository.RIDE_PREFS";
    private static final String RIDE_ID = "via.rider.repository.RIDE_ID";

    public RideRepository(@NonNull Context context) {
        super(context, RIDE_PREFS);
    }

    /** Saving null forgets the ride. */
    public void save(@Nullable Long rideId) {
        if (rideId == null) {
            drop();
        } else {
            saveLong(RIDE_ID, rideId);
        }
    }

    @NonNull
    public Optional<Long> getRideId() {
        // Presence is decided by contains, so a stored 0 still comes back as Optional.of(0L)
        // rather than empty.
        return contains(RIDE_ID) ? Optional.of(getLong(RIDE_ID, 0L)) : Optional.empty();
    }

    public void drop() {
        remove(RIDE_ID);
    }
}
