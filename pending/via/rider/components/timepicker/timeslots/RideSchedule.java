package via.rider.components.timepicker.timeslots;

import java.io.Serializable;
import java.util.Date;

import via.rider.frontend.entity.ride.recurring.RecurringType;

/** The time the rider chose for a prescheduled ride and, for a recurring one, the series' last date. */
public class RideSchedule implements Serializable {
    private Date startTime;
    private Date recurringEndDate;
    private Date endTime;
    private RecurringType recurringSeriesType;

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

    /** The end of the chosen time window; the same as the start for a single point in time. */
    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public RecurringType getRecurringSeriesType() {
        return recurringSeriesType;
    }

    public void setRecurringSeriesType(RecurringType recurringSeriesType) {
        this.recurringSeriesType = recurringSeriesType;
    }
}
