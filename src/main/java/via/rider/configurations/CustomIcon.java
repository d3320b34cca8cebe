/*
 * One constant for each replaceable map icon, from the origin and destination pins to the vehicle,
 * van and public-transport markers.
 */
package via.rider.configurations;

/**
 * The map icons a seasonal configuration may override; the enum name is also their cache key.
 */
public enum CustomIcon {
    ORIGIN_PIN,
    DESTINATION_PIN,
    MARKER_DISABLED,
    PICKUP_MARKER,
    DROPOFF_MARKER,
    SHARED_TAXI_MARKER,
    VIA_EXPRESS_MARKER,
    PUBLIC_TRANSPORT_MARKER,
    PUBLIC_TRANSPORT_VAN_ICON,
    TAXI_VAN_MARKER,
    VAN_MARKER
}
