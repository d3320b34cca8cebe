/*
 * The booking modes a city may offer: immediate or prescheduled.
 */
package via.rider.frontend.entity.ride.recurring

/** How a ride can be booked in a city: right now, or scheduled ahead. */
enum class BookingTypeEnum {
    IMMEDIATE,
    PRESCHEDULED,
}
