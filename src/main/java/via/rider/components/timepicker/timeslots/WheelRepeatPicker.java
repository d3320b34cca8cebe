/*
 * Shows recurring ride options as a NumberPicker wheel whose row index is the option's index in
 * its own list. setOptions copies the list, rebuilds the labels through refreshRows, then selects
 * the requested type or stays on row 0. getSelectedItem maps the wheel value back to that list.
 * Only the rider's scrolls reach the selection listener, which receives the option under the
 * wheel.
 */
package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.RecurringType;

/**
 * A wheel of the ways a prescheduled ride may repeat, one row a {@link RecurringOption}, titled as
 * the server names it.
 */
public class WheelRepeatPicker extends NumberPicker {

    public interface RepeatOptionSelectionListener {
        void onRepeatOptionSelected(@Nullable RecurringOption option);
    }

    /**
     * Kept in the order given, so row i always shows options.get(i).
     */
    private final List<RecurringOption> options = new ArrayList<>();
    @Nullable
    private RepeatOptionSelectionListener listener;

    public WheelRepeatPicker(Context context) {
        this(context, null);
    }

    public WheelRepeatPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
        // Fires for the rider's scrolls only; the setValue calls in setOptions and setSelectedItem
        // don't reach it.
        setOnValueChangedListener((picker, oldValue, newValue) -> {
            if (listener != null) {
                listener.onRepeatOptionSelected(getSelectedItem());
            }
        });
        refreshRows();
    }

    public void setRepeatOptionSelectionListener(@Nullable RepeatOptionSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Fills the wheel, in the server's order, and selects {@code selectedType} when it is offered,
     * else the first row. The rows carry the server's titles, so the start time changes none.
     */
    public void setOptions(List<RecurringOption> options, @Nullable RecurringType selectedType, @Nullable Date startTime) {
        this.options.clear();
        this.options.addAll(options);
        refreshRows();
        // Resets to row 0 first, so a type that isn't offered leaves the first row chosen rather
        // than an old index that now points elsewhere or past the end.
        setValue(0);
        setSelectedItem(selectedType);
    }

    /** Selects the row of that type; an unknown or null type leaves the wheel as it is. */
    public void setSelectedItem(@Nullable RecurringType type) {
        // Picks the first option of that type; later duplicates are never selected.
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).getType() == type) {
                setValue(i);
                return;
            }
        }
    }

    @Nullable
    public RecurringOption getSelectedItem() {
        int position = getValue();
        // With no options the wheel still has its blank row 0, and 0 < size 0 fails, so this
        // returns null.
        return position < options.size() ? options.get(position) : null;
    }

    @Nullable
    public RecurringOption getOptionForType(RecurringType type) {
        // Searches this wheel's own copy, so it only finds types passed to the last setOptions.
        for (RecurringOption option : options) {
            if (option.getType() == type) {
                return option;
            }
        }
        return null;
    }

    private void refreshRows() {
        List<String> rows = new ArrayList<>();
        for (RecurringOption option : options) {
            // A null title becomes a blank label, so the labels stay one-to-one with the options.
            rows.add(option.getTitle() != null ? option.getTitle() : "");
        }
        // The wheel needs at least one row, so an empty list gets one blank label.
        if (rows.isEmpty()) {
            rows.add("");
        }
        // Labels are cleared before the range changes, for the same reason as in
        // WheelDayPicker.refreshRows.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(rows.size() - 1);
        setDisplayedValues(rows.toArray(new String[0]));
    }
}
