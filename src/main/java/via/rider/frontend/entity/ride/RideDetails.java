/*
 * Reads the current ride from the heartbeat. The ride id, ride status and ride info come through
 * the creator and stay final. The assignment status and the prescheduled ride id are written by
 * Jackson straight into their annotated fields after construction. The two-argument constructor
 * builds an entry without ride info.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** The rider's current ride as carried by the heartbeat: its id, status and details. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RideDetails implements Serializable {
    private final Long rideId;
    private final RideStatus rideStatus;
    /**
     * Not a creator parameter and has no setter, so only Jackson writes it. It stays null when the
     * key is absent and whenever the object is built in code.
     */
    @JsonProperty("status")
    private HeartBeatStatus status;
    private final RideInfo rideInfo;
    /**
     * Like status, this is filled only by Jackson through the field, and is otherwise null.
     */
    @JsonProperty("prescheduled_ride_id")
    private Long prescheduledRideId;

    /**
     * For callers that know only the id and the ride status. rideInfo is null, and so are status
     * and prescheduledRideId.
     */
    public RideDetails(Long rideId, RideStatus rideStatus) {
        this(rideId, rideStatus, null);
    }

    @JsonCreator
    public RideDetails(@JsonProperty("ride_id") Long rideId, @JsonProperty("ride_status") RideStatus rideStatus,
                       @JsonProperty("ride_info") RideInfo rideInfo) {
        this.rideId = rideId;
        this.rideStatus = rideStatus;
        this.rideInfo = rideInfo;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("ride_status")
    public RideStatus getRideStatus() {
        return rideStatus;
    }

    /** The assignment status of the ride; null when the heartbeat did not tell it. */
    @JsonProperty("status")
    public HeartBeatStatus getStatus() {
        return status;
    }

    /** The ride's places, vehicle, driver and texts; null when the server sent none. */
    @JsonProperty("ride_info")
    public RideInfo getRideInfo() {
        return rideInfo;
    }

    /** The prescheduled ride this ride was booked from; null for a ride booked now. */
    @JsonProperty("prescheduled_ride_id")
    public Long getPrescheduledRideId() {
        return prescheduledRideId;
    }
}
