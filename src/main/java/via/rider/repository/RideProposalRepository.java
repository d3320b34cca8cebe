/*
 * Reads the accepted proposal's id and its ASAP flag from its own preferences store. When neither
 * key is present, the id reads as null and the ride counts as ASAP.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.infra.repository.BaseRepository;

/**
 * The ride proposal the rider accepted and is waiting on: its id and whether it is an ASAP ride
 * (a driver is being found now) rather than a prescheduled one. Dropped once the wait ends.
 */
public class RideProposalRepository extends BaseRepository {

    private static final String RIDE_PROPOSAL_PREFS = "via.rider.repository.RIDE_PROPOSAL_PREFS";
    private static final String RIDE_PROPOSAL_ID = "via.rider.repository.RIDE_PROPOSAL_ID";
    private static final String IS_ASAP_RIDE = "via.rider.repository.IS_ASAP_RIDE";

    public RideProposalRepository(@NonNull Context context) {
        super(context, RIDE_PROPOSAL_PREFS);
    }

    /** The accepted proposal's id, or null when none is kept. */
    @Nullable
    public Long getRideProposalId() {
        // Checking contains first keeps a missing id apart from a stored 0, which getLong's 0L
        // default would hide.
        return contains(RIDE_PROPOSAL_ID) ? getLong(RIDE_PROPOSAL_ID, 0L) : null;
    }

    /** An unknown proposal counts as ASAP, the default way of booking. */
    public boolean isASAPRide() {
        return getBoolean(IS_ASAP_RIDE, true);
    }

    public void drop() {
        // Hands the whole store to clear instead of removing the two keys one by one.
        clear();
    }
}
