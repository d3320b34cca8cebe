package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** The rider's current ride as carried by the heartbeat: its id and status. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RideDetails implements Serializable {
    private final Long rideId;
    private final RideStatus rideStatus;
    @JsonProperty("status")
    private HeartBeatStatus status;

    @JsonCreator
    public RideDetails(@JsonProperty("ride_id") Long rideId, @JsonProperty("ride_status") RideStatus rideStatus) {
        this.rideId = rideId;
        this.rideStatus = rideStatus;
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
}
