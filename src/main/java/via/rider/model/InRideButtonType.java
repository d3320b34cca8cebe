package via.rider.model;

/**
 * What the in-ride map button centres on: the vehicle where it is now, or the vehicle and the
 * drop-off.
 */
public enum InRideButtonType {
    CURRENT_CAR_LOCATION,
    CAR_DROPOFF
}
