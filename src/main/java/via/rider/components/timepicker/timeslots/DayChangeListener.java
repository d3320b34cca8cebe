/*
 * RideSchedulePicker calls onDayChanged and then onScheduleChanged when the day wheel moves, and
 * only onScheduleChanged when the time wheel moves.
 */
package via.rider.components.timepicker.timeslots;

import androidx.annotation.Nullable;

/**
 * Told by the schedule picker when the rider moves it: the picked day, the whole schedule, or the
 * opening of the timetable. Each call has an empty default, so a listener takes only what it needs.
 */
public interface DayChangeListener {

    default void onDayChanged() {
    }

    default void onScheduleChanged(@Nullable RideSchedule rideSchedule) {
    }

    default void onTimetableOpened() {
    }
}
