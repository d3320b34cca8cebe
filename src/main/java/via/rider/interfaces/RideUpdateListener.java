/*
 * Receives a ride status for a trip and a ride, any of which may be null, and a loading toggle.
 */
package via.rider.interfaces;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.ride.RideStatus2;

public interface RideUpdateListener {

    void updateRideStatus(@Nullable Integer tripId,
                          @Nullable Integer rideId,
                          @Nullable RideStatus2 status);

    void setLoading(boolean show);
}
