package via.rider.model;

/**
 * What the map's centering button centres on when pressed: the rider's location, the vehicle or the
 * whole route.
 */
public enum CenteringButtonType {
    LOCATION,
    CAR,
    ROUTE
}
