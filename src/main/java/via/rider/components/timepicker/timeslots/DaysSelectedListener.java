/*
 * A single method, so a lambda can implement it.
 */
package via.rider.components.timepicker.timeslots;

import java.util.List;

/** Told the weekdays chosen for a recurring ride each time the choice changes. */
public interface DaysSelectedListener {
    void onDaysSelected(List<DayOfWeek> days);
}
