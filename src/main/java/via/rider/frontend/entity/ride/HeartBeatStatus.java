/*
 * Read from the "status" key of RideDetails, and matched by these upper-case names exactly.
 */
package via.rider.frontend.entity.ride;

/** Where the assignment of the rider's current ride stands, as the heartbeat reports it. */
public enum HeartBeatStatus {
    PENDING_FOR_ASSIGNMENT,
    FAILED_ASSIGNMENT,
    DELAYED_ASSIGNMENT
}
