/*
 * Ride states from the driver search through boarding, plus the ways a ride fails or ends.
 */
package via.rider.frontend.entity.ride;

/** The state of a ride as the heartbeat reports it (the values the app's screens switch on). */
public enum RideStatus {
    SEARCHING_FOR_DRIVER,
    NO_AVAILABLE_DRIVER,
    ACCEPTED,
    BOARDED,
    CANCELLED,
    NO_SHOW,
    PICKUP_MISSED
}
