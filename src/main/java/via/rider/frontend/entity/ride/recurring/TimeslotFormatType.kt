/*
 * Selects which of three layouts the timeslot times use.
 */
package via.rider.frontend.entity.ride.recurring

/**
 * How a timeslot is shown: by its start, by its middle (MEDIAN, which shifts shown times by half a
 * slot), or as a start-to-end range.
 */
enum class TimeslotFormatType {
    START,
    MEDIAN,
    RANGE,
}
