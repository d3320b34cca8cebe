package via.rider.repository

import via.rider.components.timepicker.timeslots.RideSchedule

/**
 * The schedule chosen in the current prescheduling flow, kept in memory until the booking is done
 * or given up.
 */
class RideScheduleRepository private constructor() {

    @get:Synchronized
    var rideSchedule: RideSchedule? = null
        private set

    @Synchronized
    fun save(schedule: RideSchedule?) {
        rideSchedule = schedule
    }

    @Synchronized
    fun clear() {
        rideSchedule = null
    }

    companion object {
        private val instance = RideScheduleRepository()

        @JvmStatic
        fun getInstance(): RideScheduleRepository = instance
    }
}
