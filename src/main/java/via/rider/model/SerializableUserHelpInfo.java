/*
 * Holds per-rider help state, keyed by user id: an optional last ride id and a flag for one
 * notice. All of it is read and written through plain getters and setters.
 */
package via.rider.model;

import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * What the app remembers per rider to decide which help to show: the last ride (to ask about it
 * later) and whether the waived-surcharge notice was already shown.
 */
public class SerializableUserHelpInfo implements Serializable {

    /**
     * A rider id of 0 comes from the no-argument constructor, until setUserId runs.
     */
    private long userId;
    /**
     * Null until a ride is recorded; it is a boxed Long so that "no ride" can be told apart from
     * any id.
     */
    @Nullable
    private Long lastRideId;
    private boolean waiveSurchargeThresholdShown;

    public SerializableUserHelpInfo() {
    }

    /**
     * Starts a rider's record with no last ride and the notice marked as not yet shown.
     */
    public SerializableUserHelpInfo(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Nullable
    public Long getLastRideId() {
        return lastRideId;
    }

    public void setLastRideId(@Nullable Long lastRideId) {
        this.lastRideId = lastRideId;
    }

    public boolean isWaiveSurchargeThresholdShown() {
        return waiveSurchargeThresholdShown;
    }

    public void setWaiveSurchargeThresholdShown(boolean waiveSurchargeThresholdShown) {
        this.waiveSurchargeThresholdShown = waiveSurchargeThresholdShown;
    }
}
