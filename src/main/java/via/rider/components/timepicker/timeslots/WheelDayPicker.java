/*
 * Shows a NumberPicker wheel of formatted days, optionally led by a "Now" row, and maps the
 * selected row back to a Date. setDays and setShowNow both rebuild the labels through refreshRows.
 * Whenever "Now" is shown, every day moves down one row, and getPositionForDate and getDateAt
 * apply that same offset in opposite directions. Scrolls by the rider reach the listener through
 * the value-changed hook set in the constructor, carrying the row's index, label and date.
 */
package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import maacom.saptco.R;
import via.rider.util.DateTimeUtils;

/**
 * A wheel of days. With "now" shown, the first row is "Now" and stands for the present moment;
 * every other row is one day of the list given in {@link #setDays(List)}.
 */
public class WheelDayPicker extends NumberPicker {

    public interface OnDaySelectedListener {
        void onDaySelected(WheelDayPicker picker, int position, String dayText, Date date);
    }

    /**
     * Formats a short weekday, month name and day of month in the default locale taken when the
     * picker is built; a later locale change doesn't reach an existing picker.
     */
    private final DateFormat dayFormat = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
    /**
     * The picker's own copy: setDays copies in and getDays copies out, so no caller's list is
     * shared with the wheel.
     */
    private final List<Date> days = new ArrayList<>();
    private boolean showNow;
    @Nullable
    private OnDaySelectedListener onDaySelectedListener;

    public WheelDayPicker(Context context) {
        this(context, null);
    }

    public WheelDayPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Keeps the picker's inner text field from taking focus, so rows are chosen by scrolling,
        // not by typing.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // Without wrapping, scrolling past the last row stops there instead of coming back to the
        // first.
        setWrapSelectorWheel(false);
        // NumberPicker calls this for the rider's scrolls; the setValue calls made here in code
        // don't notify it, so selecting a row programmatically fires no listener.
        setOnValueChangedListener((picker, oldValue, newValue) -> notifyDaySelected());
        // Starts with no days and no "Now", so the wheel first holds one blank row (see
        // refreshRows).
        refreshRows();
    }

    public void setOnDaySelectedListener(@Nullable OnDaySelectedListener listener) {
        onDaySelectedListener = listener;
    }

    public void setShowNow(boolean showNow) {
        this.showNow = showNow;
        refreshRows();
    }

    public void setDays(List<Date> days) {
        this.days.clear();
        this.days.addAll(days);
        refreshRows();
    }

    public List<Date> getDays() {
        return new ArrayList<>(days);
    }

    /** The row of the day that holds {@code date}, or -1 when no row is that day. */
    public int getPositionForDate(Date date) {
        for (int i = 0; i < days.size(); i++) {
            if (DateTimeUtils.isSameDay(days.get(i), date)) {
                // Example: with "Now" shown, days[0] is row 1 and the third day (i = 2) is row 3.
                return i + (showNow ? 1 : 0);
            }
        }
        return -1;
    }

    public void setSelectedItemPosition(int position) {
        // Out-of-range positions, including the -1 from getPositionForDate, are ignored and the
        // current row stays.
        if (position >= getMinValue() && position <= getMaxValue()) {
            setValue(position);
        }
    }

    public void setItemByTimestamp(long timestamp) {
        // Only the calendar day counts, as judged by DateTimeUtils.isSameDay, so any timestamp
        // within a listed day selects that day's row.
        setSelectedItemPosition(getPositionForDate(new Date(timestamp)));
    }

    public int getCurrentItemPosition() {
        return getValue();
    }

    /** The picked day, the present moment for the "Now" row, or null while there are no days. */
    @Nullable
    public Date getCurrentDate() {
        // Goes through getDateAt, so the "Now" row yields a fresh Date on each call, not the
        // moment it was picked.
        return getDateAt(getValue());
    }

    public String getCurrentTimeText() {
        String[] rows = getDisplayedValues();
        // Returns an empty string when no labels are set or the value lies beyond them.
        return rows != null && getValue() < rows.length ? rows[getValue()] : "";
    }

    @Nullable
    public Date getFirstAvailableDate() {
        return days.isEmpty() ? null : days.get(0);
    }

    @Nullable
    public Date getLastAvailableDate() {
        return days.isEmpty() ? null : days.get(days.size() - 1);
    }

    /** Back to the first row. */
    public void reset() {
        // The minimum is always 0 after refreshRows, so this selects "Now" when shown, else the
        // first day.
        setValue(getMinValue());
    }

    @Nullable
    private Date getDateAt(int position) {
        if (showNow) {
            if (position == 0) {
                // A new Date on every call, so repeated reads of the "Now" row move forward with
                // the clock.
                return new Date();
            }
            position--;
        }
        // Null for the blank placeholder row. Example: no days and no "Now" gives row 0, and 0 <
        // size 0 fails.
        return position >= 0 && position < days.size() ? days.get(position) : null;
    }

    private void notifyDaySelected() {
        if (onDaySelectedListener != null) {
            onDaySelectedListener.onDaySelected(this, getValue(), getCurrentTimeText(), getCurrentDate());
        }
    }

    private void refreshRows() {
        List<String> rows = new ArrayList<>();
        if (showNow) {
            // "Now" goes first so it is row 0, matching the offset used by getPositionForDate and
            // getDateAt.
            rows.add(getContext().getString(R.string.scheduler_now));
        }
        for (Date day : days) {
            rows.add(dayFormat.format(day));
        }
        // The wheel needs at least one row, so an empty list gets one blank label and a maximum of
        // 0.
        if (rows.isEmpty()) {
            rows.add("");
        }
        // The old labels go first, so a shorter list never stands against a larger maximum.
        setDisplayedValues(null);
        setMinValue(0);
        // Example: "Now" plus three days gives four labels, values 0 to 3.
        setMaxValue(rows.size() - 1);
        setDisplayedValues(rows.toArray(new String[0]));
    }
}
