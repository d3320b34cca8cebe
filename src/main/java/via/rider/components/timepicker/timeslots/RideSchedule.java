package via.rider.components.timepicker.timeslots;

import java.io.Serializable;
import java.util.Date;

/** The time the rider chose for a prescheduled ride and, for a recurring one, the series' last date. */
public class RideSchedule implements Serializable {
    private Date startTime;
    private Date recurringEndDate;

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getRecurringEndDate() {
        return recurringEndDate;
    }

    public void setRecurringEndDate(Date recurringEndDate) {
        this.recurringEndDate = recurringEndDate;
    }
}
