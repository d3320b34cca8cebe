/*
 * Holds the ride and both addresses in memory only, so they are lost when the process ends. Every
 * method locks the instance, so a getter never runs in the middle of a save, though two separate
 * getter calls can still straddle a save.
 */
package via.rider.repository;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.ride.RideInfo;

/**
 * The ride the rider is waiting on, kept in memory for the searching-for-driver screen: its ride info and the
 * origin and destination addresses the rider chose, which the screen shows when the ride info names none.
 */
public class RideInfoRepository {

    @Nullable
    private RideInfo rideInfo;
    @Nullable
    private String originAddress;
    @Nullable
    private String destinationAddress;

    /** Keeps the ride being waited on, replacing the one kept before. */
    public synchronized void save(@Nullable RideInfo rideInfo, @Nullable String originAddress, @Nullable String destinationAddress) {
        // Null values are kept as given, so saving nulls forgets the ride.
        this.rideInfo = rideInfo;
        this.originAddress = originAddress;
        this.destinationAddress = destinationAddress;
    }

    @Nullable
    public synchronized RideInfo getRideInfo() {
        return rideInfo;
    }

    @Nullable
    public synchronized String getOriginAddress() {
        return originAddress;
    }

    @Nullable
    public synchronized String getDestinationAddress() {
        return destinationAddress;
    }
}
