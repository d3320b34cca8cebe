/*
 * Holds one heartbeat answer about the rider's ride. Jackson builds the seven final parts through
 * the annotated constructor and ignores unknown keys. It then fills the three non-final fields
 * (boarding pass, no-driver message, announcement) directly through their field annotations. The
 * getters write every part back under the key it was read from. Each part is null when its key is
 * absent, and nothing checks whether the current ride details or the pending status is the one
 * that is set.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.support.TripSupport;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The server's periodic answer about the rider's ride: the current ride's details, or the status of a
 * ride still pending assignment. Serializable because screens pass it on in intents.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HeartBeatResponse extends BaseResponse implements Serializable {
    /**
     * These seven are set only by the constructor and never change afterwards.
     */
    private final String uuid;
    private final RideDetails currentRideDetails;
    private final RideStatus pendingRideStatus;
    private final TripSupport tripSupport;
    private final RideSupplier rideSupplier;
    private final InterModalData interModalData;
    private final String routeIdentifier;
    /**
     * Jackson sets this field directly by key because it is not a constructor parameter. It is
     * kept as an untyped JsonNode rather than bound to a class.
     */
    @JsonProperty("boarding_pass")
    private JsonNode boardingPass;
    /**
     * Filled by Jackson straight into the field, and null when no such key is sent.
     */
    @JsonProperty("no_available_driver_message")
    private String noAvailableDriverMessage;
    /**
     * Filled by Jackson straight into the field, and null when no such key is sent.
     */
    @JsonProperty("announcement")
    private Announcement announcement;

    /**
     * A shortcut for code that has only the three core parts. It leaves trip support, supplier,
     * inter-modal data and route identifier null. The three field-annotated values also stay null,
     * because only Jackson sets them.
     */
    public HeartBeatResponse(String uuid, RideDetails currentRideDetails, RideStatus pendingRideStatus) {
        this(uuid, currentRideDetails, pendingRideStatus, null, null, null, null);
    }

    /**
     * The constructor Jackson uses. Every argument may be null, and nothing is validated.
     */
    @JsonCreator
    public HeartBeatResponse(@JsonProperty("uuid") String uuid,
                             @JsonProperty("current_ride_details") RideDetails currentRideDetails,
                             @JsonProperty("pending_ride_status") RideStatus pendingRideStatus,
                             @JsonProperty("trip_support") TripSupport tripSupport,
                             @JsonProperty("ride_supplier") RideSupplier rideSupplier,
                             @JsonProperty("inter_modal_data") InterModalData interModalData,
                             @JsonProperty("route_identifier") String routeIdentifier) {
        // The uuid goes both to the base response and to this class's own field, which getUuid
        // returns.
        super(uuid);
        this.uuid = uuid;
        this.currentRideDetails = currentRideDetails;
        this.pendingRideStatus = pendingRideStatus;
        this.tripSupport = tripSupport;
        this.rideSupplier = rideSupplier;
        this.interModalData = interModalData;
        this.routeIdentifier = routeIdentifier;
    }

    @JsonProperty("uuid")
    public String getUuid() {
        return uuid;
    }

    /**
     * Null when the current_ride_details key is absent. A heartbeat may carry this, the pending
     * status, both or neither.
     */
    @JsonProperty("current_ride_details")
    public RideDetails getCurrentRideDetails() {
        return currentRideDetails;
    }

    /**
     * Null when the pending_ride_status key is absent. Callers check it alongside the current ride
     * details.
     */
    @JsonProperty("pending_ride_status")
    public RideStatus getPendingRideStatus() {
        return pendingRideStatus;
    }

    /** How the rider reaches support during the trip; null when the server sent none. */
    @JsonProperty("trip_support")
    public TripSupport getTripSupport() {
        return tripSupport;
    }

    /** Who operates the current ride (shared taxi, van...). */
    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    /** The next leg of a multi-leg trip, offered in the ride; null when there is none. */
    @JsonProperty("inter_modal_data")
    public InterModalData getInterModalData() {
        return interModalData;
    }

    /** Names the route the ride follows now; a new value means the route was changed. */
    @JsonProperty("route_identifier")
    public String getRouteIdentifier() {
        return routeIdentifier;
    }

    /** The boarding pass of the accepted ride, when the rider shows one to board; null otherwise. */
    @JsonProperty("boarding_pass")
    public JsonNode getBoardingPass() {
        return boardingPass;
    }

    /** The server's text for the rider when no driver was found; null when it sent none. */
    @JsonProperty("no_available_driver_message")
    public String getNoAvailableDriverMessage() {
        return noAvailableDriverMessage;
    }

    /** A message to show about the ride's assignment (failed or delayed); null when there is none. */
    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return announcement;
    }
}
