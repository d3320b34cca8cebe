/*
 * A plain three-value enum with no fields or methods of its own.
 */
package via.rider.model

/**
 * What the map's centring button centres on: the rider's location, the car, or the whole route.
 */
enum class CenteringButtonType {
    LOCATION,
    CAR,
    ROUTE
}
