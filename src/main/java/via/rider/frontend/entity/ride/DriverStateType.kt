/*
 * The constant is lower-case so that it matches the server's string, because Jackson matches enum
 * names exactly by default.
 */
package via.rider.frontend.entity.ride

/** What the driver assigned to a ride is doing, as the server names it; only a reassignment is told apart. */
enum class DriverStateType {
    reassigning
}
