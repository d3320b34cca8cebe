/*
 * A single eagerly created instance holds the schedule in a field, so every caller shares it until
 * the process ends. All three methods lock that instance, and getRideSchedule returns null before
 * any save and after clear.
 */
package via.rider.repository;

import via.rider.components.timepicker.timeslots.RideSchedule;

/**
 * The schedule chosen in the current prescheduling flow, kept in memory until the booking is done
 * or given up.
 */
public class RideScheduleRepository {
    private static final RideScheduleRepository instance = new RideScheduleRepository();

    private RideSchedule rideSchedule;

    private RideScheduleRepository() {
    }

    public static RideScheduleRepository getInstance() {
        return instance;
    }

    public synchronized RideSchedule getRideSchedule() {
        return rideSchedule;
    }

    public synchronized void save(RideSchedule schedule) {
        rideSchedule = schedule;
    }

    public synchronized void clear() {
        rideSchedule = null;
    }
}
