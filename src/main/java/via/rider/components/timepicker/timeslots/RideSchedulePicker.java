/*
 * Lays out two equal-width wheels side by side. setTimeslots drops the epoch+1ms entries, stores
 * the remaining slots, and collects one midnight date per day with slots. It then rebuilds the day
 * wheel and refills the time wheel. refreshTimeRows is the only place the time wheel's rows come
 * from: it filters the stored slots by the day wheel's date into dayTimeslots, which
 * getSelectedTimeslot and selectTimeByTimestamp index by the time wheel's value. A day move
 * refreshes the rows and then notifies the listener; a time move only notifies it.
 */
package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.util.DateTimeUtils;

/**
 * The schedule wheels: a day wheel and a wheel of that day's timeslots. A timeslot at epoch+1ms
 * is the "now" entry; it makes the day wheel show "Now" first and stands for an immediate ride.
 * Each move is reported to the schedule listener.
 */
public class RideSchedulePicker extends LinearLayout {

    /**
     * One millisecond after the epoch marks the immediate-ride entry, both in the input slots and
     * in the schedule returned.
     */
    private static final long NOW_PLACEHOLDER = 1L;

    private final WheelDayPicker dayPicker;
    private final NumberPicker timePicker;

    /**
     * All real slots in input order, without the immediate-ride entry.
     */
    private final List<Date> timeslots = new ArrayList<>();
    /**
     * One midnight date per run of same-day slots. Unsorted input can repeat a day: Mon 9:00, Tue
     * 8:00, Mon 10:00 gives Mon, Tue, Mon.
     */
    private final List<Date> days = new ArrayList<>();
    /**
     * The picked day's slots, rebuilt by refreshTimeRows; the time wheel's value indexes this
     * list.
     */
    private final List<Date> dayTimeslots = new ArrayList<>();
    /**
     * Slot length in seconds, times 1000 for the end time and the RANGE text.
     */
    private int timeslotDurationSec;
    @Nullable
    private TimeslotFormatType formatType;
    /**
     * Added to a slot's start for the MEDIAN text, and passed on in every schedule.
     */
    private long offsetMillis;
    /**
     * What the wheels use; setTimeslots recomputes it from showNowRequested and the slots.
     */
    private boolean showNow;
    /**
     * The caller's own setting, kept so that setTimeslots can turn showNow off again when new
     * slots carry no leading immediate-ride entry.
     */
    private boolean showNowRequested;
    @Nullable
    private RecurringType recurringType;
    @Nullable
    private DayChangeListener scheduleListener;
    @Nullable
    private Runnable initializationFinishedListener;

    public RideSchedulePicker(Context context) {
        this(context, null);
    }

    public RideSchedulePicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        dayPicker = new WheelDayPicker(context);
        timePicker = new NumberPicker(context);
        // Blocks the inner text field, so times are picked by turning rather than typing.
        timePicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        timePicker.setWrapSelectorWheel(false);
        // Zero width with weight 1 splits the row equally between the two wheels.
        addView(dayPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(timePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        dayPicker.setOnDaySelectedListener((picker, position, dayText, date) -> onDayMoved());
        // NumberPicker calls this only on user turns, so the setValue in selectTimeByTimestamp
        // reports nothing.
        timePicker.setOnValueChangedListener((picker, oldValue, newValue) -> notifyScheduleChanged());
        // Gives the time wheel one blank, disabled row before any slots arrive.
        refreshTimeRows();
    }

    public void setPickerInitializationFinishedListener(@Nullable Runnable listener) {
        initializationFinishedListener = listener;
    }

    public void setScheduleListener(@Nullable DayChangeListener listener) {
        scheduleListener = listener;
    }

    public void setShowNow(boolean showNow) {
        this.showNow = showNow;
        this.showNowRequested = showNow;
    }

    public void setRecurringType(@Nullable RecurringType recurringType) {
        this.recurringType = recurringType;
    }

    @Nullable
    public RecurringType getRecurringType() {
        return recurringType;
    }

    /** The wheels' text size in pixels; wheels before Android 10 keep their own size. */
    public void setTextSize(int textSizePx) {
        // NumberPicker.setTextSize exists only from API 29, so on older versions the call is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dayPicker.setTextSize((float) textSizePx);
            timePicker.setTextSize((float) textSizePx);
        }
    }

    /**
     * Takes the bookable slots (sorted by time) and builds the wheels from them. The listener set
     * in {@link #setPickerInitializationFinishedListener(Runnable)} is told once the caller's own
     * setup that follows this call has run.
     */
    public void setTimeslots(List<Date> timeslots, int durationSec, @Nullable TimeslotFormatType formatType, long offsetMillis) {
        // dayTimeslots is not cleared here; refreshTimeRows below rebuilds it from the new slots.
        this.timeslots.clear();
        this.days.clear();
        this.timeslotDurationSec = durationSec;
        this.formatType = formatType;
        this.offsetMillis = offsetMillis;

        for (Date slot : timeslots) {
            // The immediate-ride entry is kept out of the slots and days; whether it came first
            // decides showNow below.
            if (slot.getTime() == NOW_PLACEHOLDER) {
                continue;
            }
            this.timeslots.add(slot);
            // Compares with the last collected day only, which is why the input must be sorted.
            if (days.isEmpty() || !DateTimeUtils.isSameDay(days.get(days.size() - 1), slot)) {
                days.add(startOfDay(slot));
            }
        }
        // Here timeslots is the parameter, which shadows the field and still holds the
        // immediate-ride entry; only a first-position entry counts. With showNow not requested,
        // [epoch+1ms, 9:00] gives true and [9:00, epoch+1ms] gives false.
        showNow = showNowRequested || (!timeslots.isEmpty() && timeslots.get(0).getTime() == NOW_PLACEHOLDER);

        // showNow and the days reach the day wheel before reset, so the reset lands on the right
        // first row; refreshTimeRows then reads that row.
        dayPicker.setShowNow(showNow);
        dayPicker.setDays(days);
        dayPicker.reset();
        refreshTimeRows();

        if (initializationFinishedListener != null) {
            final Runnable listener = initializationFinishedListener;
            // Posting defers the listener to the view's message queue, after the caller's setup
            // that follows this call.
            post(listener);
        }
    }

    /** The days that hold at least one slot, each at its midnight. */
    public List<Date> getDays() {
        // A copy, so callers cannot change the picker's days.
        return new ArrayList<>(days);
    }

    @Nullable
    public Date getFirstAvailableDate() {
        return days.isEmpty() ? null : days.get(0);
    }

    @Nullable
    public Date getLastAvailableDay() {
        return days.isEmpty() ? null : days.get(days.size() - 1);
    }

    @Nullable
    public Date getLastAvailableTimeSlot() {
        // The latest slot only when the input was sorted.
        return timeslots.isEmpty() ? null : timeslots.get(timeslots.size() - 1);
    }

    /** The last slot on the day of {@code date}; the date itself when that day has no slot. */
    @Nullable
    public Date getTimeSlotForDate(@Nullable Date date) {
        // Scans all slots and keeps overwriting, so the last match wins: for Tue 07:00, with slots
        // Tue 08:00 and Tue 09:00, the result is 09:00.
        Date found = date;
        for (Date slot : timeslots) {
            if (DateTimeUtils.isSameDay(slot, date)) {
                found = slot;
            }
        }
        return found;
    }

    public void selectDayByTimestamp(long timestamp) {
        // -1 means no day row matches, and then nothing changes; the row already shown is also
        // skipped, leaving dayTimeslots as it is.
        int position = dayPicker.getPositionForDate(new Date(timestamp));
        if (position != -1 && position != dayPicker.getValue()) {
            dayPicker.setSelectedItemPosition(position);
            // Refreshed here directly, so dayTimeslots follows the new day before
            // selectTimeByTimestamp reads it.
            refreshTimeRows();
        }
    }

    /** Moves to the first slot at or after the time on its day, or that day's last slot. */
    public void selectTimeByTimestamp(long timestamp) {
        selectDayByTimestamp(timestamp);
        if (dayTimeslots.isEmpty()) {
            return;
        }
        // Falls back to the day's last slot. With slots 9:00, 9:30 and 10:00, a time of 9:10 picks
        // 9:30 (index 1), and 10:30 picks 10:00 (index 2).
        int position = dayTimeslots.size() - 1;
        for (int i = 0; i < dayTimeslots.size(); i++) {
            if (dayTimeslots.get(i).getTime() >= timestamp) {
                position = i;
                break;
            }
        }
        // Set in code, so the schedule listener is not called.
        timePicker.setValue(position);
    }

    /**
     * The picked schedule. The "Now" row gives a start at epoch+1ms, which callers read as "now";
     * otherwise the start is the picked slot and the end is one slot length later.
     */
    public RideSchedule getRideSchedule() {
        // A new object on each call, so changing it does not affect the picker.
        RideSchedule schedule = new RideSchedule();
        Date start = getSelectedTimeslot();
        schedule.setStartTime(start);
        schedule.setRecurringSeriesType(recurringType);
        schedule.setTimeSlotFormatType(formatType);
        schedule.setTimeSlotsOffset(offsetMillis);
        // For the immediate-ride entry, the end time and the text stay null.
        if (start.getTime() != NOW_PLACEHOLDER) {
            // A 9:00 start with 900-second slots ends at 9:15; the 1000L keeps the product a long.
            schedule.setEndTime(new Date(start.getTime() + timeslotDurationSec * 1000L));
            schedule.setFormattedTime(formatSlot(start));
        }
        return schedule;
    }

    public void reset() {
        dayPicker.reset();
        refreshTimeRows();
    }

    /** Drops the listeners, so a released picker reports nothing more. */
    public void release() {
        scheduleListener = null;
        initializationFinishedListener = null;
    }

    private Date getSelectedTimeslot() {
        if (dayTimeslots.isEmpty()) {
            // When the time wheel has no real rows, as on the Now row, the immediate-ride marker
            // is returned, so callers always get a Date.
            return new Date(NOW_PLACEHOLDER);
        }
        // Math.min keeps the index within the list whatever the wheel's value.
        return dayTimeslots.get(Math.min(timePicker.getValue(), dayTimeslots.size() - 1));
    }

    private void onDayMoved() {
        // Rows are refreshed before notifying, so the schedule reported uses the new day's slots.
        // The time wheel keeps its index, clamped by setMaxValue: index 5 on a day with 3 slots
        // becomes index 2.
        refreshTimeRows();
        if (scheduleListener != null) {
            scheduleListener.onDayChanged();
        }
        notifyScheduleChanged();
    }

    private void notifyScheduleChanged() {
        if (scheduleListener != null) {
            scheduleListener.onScheduleChanged(getRideSchedule());
        }
    }

    /** Fills the time wheel with the picked day's slots; the "Now" row has none. */
    private void refreshTimeRows() {
        dayTimeslots.clear();
        // On the Now row (row 0 while showNow is set), no day is used, so the time wheel ends up
        // blank and disabled.
        Date day = showNow && dayPicker.getValue() == 0 ? null : dayPicker.getCurrentDate();
        if (day != null) {
            for (Date slot : timeslots) {
                if (DateTimeUtils.isSameDay(slot, day)) {
                    dayTimeslots.add(slot);
                }
            }
        }
        List<String> rows = new ArrayList<>();
        for (Date slot : dayTimeslots) {
            rows.add(formatSlot(slot));
        }
        // NumberPicker needs at least one row, so a day without slots shows one blank row.
        if (rows.isEmpty()) {
            rows.add("");
        }
        // Displayed values are cleared before the range changes, so the new range is never paired
        // with the old, shorter array of texts.
        timePicker.setDisplayedValues(null);
        timePicker.setMinValue(0);
        timePicker.setMaxValue(rows.size() - 1);
        timePicker.setDisplayedValues(rows.toArray(new String[0]));
        // A blank wheel takes no turns, so no schedule is reported from it.
        timePicker.setEnabled(!dayTimeslots.isEmpty());
    }

    /** A slot's text: its start, its middle for MEDIAN, or start to end for RANGE. */
    private String formatSlot(Date slot) {
        if (formatType == TimeslotFormatType.MEDIAN) {
            // MEDIAN shows the start moved by offsetMillis; 9:00 with 900000 ms reads as 9:15.
            return DateTimeUtils.formatTime(new Date(slot.getTime() + offsetMillis));
        }
        if (formatType == TimeslotFormatType.RANGE) {
            // RANGE joins the start and the start plus the slot length with " - "; 9:00 with 1800
            // s gives 9:00 and 9:30.
            return DateTimeUtils.formatTime(slot) + " - " + DateTimeUtils.formatTime(new Date(slot.getTime() + timeslotDurationSec * 1000L));
        }
        // Any other type, null included, shows the start alone.
        return DateTimeUtils.formatTime(slot);
    }

    private static Date startOfDay(Date date) {
        // Uses the device's default time zone, so midnight and the day grouping follow the
        // device's zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
