/*
 * Keeps the latest RideDetails object and, under a separate key, the last ride id seen, so the id
 * outlives details that are later replaced by null. save writes both keys, each getter reads one
 * of them, and drop removes both.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.frontend.entity.ride.RideDetails;
import via.rider.infra.repository.BaseRepository;

/** The details of the rider's current or latest ride, and the id of the last ride known. */
public class RideDetailsRepository extends BaseRepository {

    private static final String RIDE_DETAILS_PREFS = "via.rider.repository.RIDE_DETAILS_PREFS";
    private static final String RIDE_DETAILS = "via.rider.repository.RIDE_DETAILS";
    private static final String LAST_KNOWN_RIDE_ID = "via.rider.repository.LAST_KNOWN_RIDE_ID";

    public RideDetailsRepository(@NonNull Context context) {
        super(context, RIDE_DETAILS_PREFS);
    }

    @Nullable
    public RideDetails getRideDetails() {
        return getObject(RIDE_DETAILS, RideDetails.class);
    }

    /** Keeps the details; their ride id also becomes the last known ride id. */
    public void save(@Nullable RideDetails rideDetails) {
        saveObject(RIDE_DETAILS, rideDetails);
        // A null save, or details without a ride id, leave the previous last known id in place.
        if (rideDetails != null && rideDetails.getRideId() != null) {
            saveLong(LAST_KNOWN_RIDE_ID, rideDetails.getRideId());
        }
    }

    @Nullable
    public Long getLastKnownRideId() {
        // contains tells a stored 0 apart from no value, so the 0L default is never returned for a
        // missing key.
        return contains(LAST_KNOWN_RIDE_ID) ? getLong(LAST_KNOWN_RIDE_ID, 0L) : null;
    }

    public void drop() {
        remove(RIDE_DETAILS);
        remove(LAST_KNOWN_RIDE_ID);
    }
}
