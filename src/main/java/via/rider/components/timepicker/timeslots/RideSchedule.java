/*
 * A mutable holder that RideSchedulePicker fills in getRideSchedule and that its listeners
 * receive. The getters and setters hand over the objects themselves, so Dates and the day list are
 * shared with whoever set or read them. clone is the way to get an independent copy: it copies the
 * Dates and the list, and shares only the enums, the string and the offset, which cannot be
 * changed in place.
 */
package via.rider.components.timepicker.timeslots;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;

/** The time the rider chose for a prescheduled ride and, for a recurring one, the series' last date. */
public class RideSchedule implements Serializable, Cloneable {
    /**
     * From the picker, either the start of the picked slot or epoch+1ms, which stands for an
     * immediate ride.
     */
    private Date startTime;
    private Date recurringEndDate;
    /**
     * Set by the picker to the start plus the slot length; left null for the immediate-ride entry.
     */
    private Date endTime;
    private RecurringType recurringSeriesType;
    /**
     * The list itself is stored and returned, so a caller that changes it changes this schedule.
     */
    private List<DayOfWeek> recurringDays;
    /**
     * The slot text as shown on the time wheel; null for the immediate-ride entry.
     */
    private String formattedTime;
    private TimeslotFormatType timeSlotFormatType;
    /**
     * Milliseconds the picker adds to a slot's start when formatting MEDIAN slots.
     */
    private long timeSlotsOffset;

    public Date getStartTime() {
        return startTime;
    }

    /**
     * Stores the Date itself rather than a copy, so later changes to it show here.
     */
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

    public List<DayOfWeek> getRecurringDays() {
        return recurringDays;
    }

    public void setRecurringDays(List<DayOfWeek> recurringDays) {
        this.recurringDays = recurringDays;
    }

    public String getFormattedTime() {
        return formattedTime;
    }

    public void setFormattedTime(String formattedTime) {
        this.formattedTime = formattedTime;
    }

    public TimeslotFormatType getTimeSlotFormatType() {
        return timeSlotFormatType;
    }

    public void setTimeSlotFormatType(TimeslotFormatType timeSlotFormatType) {
        this.timeSlotFormatType = timeSlotFormatType;
    }

    public long getTimeSlotsOffset() {
        return timeSlotsOffset;
    }

    public void setTimeSlotsOffset(long timeSlotsOffset) {
        this.timeSlotsOffset = timeSlotsOffset;
    }

    /** A copy whose dates and day list can be changed without touching this schedule. */
    @Override
    public RideSchedule clone() {
        // Builds a fresh object instead of calling super.clone, so no CloneNotSupportedException
        // can arise, and the copy is always a plain RideSchedule.
        RideSchedule copy = new RideSchedule();
        copy.startTime = startTime != null ? new Date(startTime.getTime()) : null;
        copy.recurringEndDate = recurringEndDate != null ? new Date(recurringEndDate.getTime()) : null;
        copy.endTime = endTime != null ? new Date(endTime.getTime()) : null;
        copy.recurringSeriesType = recurringSeriesType;
        // A new list holding the same DayOfWeek entries, so adding or removing days in the copy
        // leaves this one untouched.
        copy.recurringDays = recurringDays != null ? new ArrayList<>(recurringDays) : null;
        copy.formattedTime = formattedTime;
        copy.timeSlotFormatType = timeSlotFormatType;
        copy.timeSlotsOffset = timeSlotsOffset;
        return copy;
    }
}
