/*
 * Builds on NumberPicker. setAdapter turns each adapter row into a displayed string and sizes the
 * value range to match. A user turn of the wheel goes through selectPosition, which records the
 * position, calls the subclass hook and updates the content description. Two positions are
 * tracked: selectedItemPosition, the last one set in code or by a turn, and the wheel's own value,
 * which getCurrentItemPosition and getCurrentTimeText read.
 */
package via.rider.components.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items of one kind, each shown by its text. Subclasses say how an item reads and what
 * a selection does; turning the wheel selects the row it stops on.
 */
public abstract class WheelPicker<T> extends NumberPicker {

    /**
     * Starts with an empty adapter, so getCurrentTimeText works before setAdapter and reads as
     * empty.
     */
    protected WheelPickerAdapter<String> pickerAdapter = new WheelPickerAdapter<>();
    /**
     * May hold a position outside the wheel's range, since setSelectedItemPosition records it even
     * when it cannot move the wheel there.
     */
    private int selectedItemPosition;

    public WheelPicker(Context context) {
        this(context, null, 0);
    }

    public WheelPicker(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Blocks focus on the inner text field, so rows are picked by turning rather than typing.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // The wheel stops at its first and last rows instead of wrapping around.
        setWrapSelectorWheel(false);
        // NumberPicker fires this only on user turns; setValue from code does not, so
        // setSelectedItemPosition never reaches onItemSelected.
        setOnValueChangedListener((picker, oldValue, newValue) -> selectPosition(newValue, pickerAdapter.getItemText(newValue)));
    }

    protected abstract String getItemText(T value);

    /** Called once the row at {@code position}, reading {@code itemString}, is selected. */
    protected void onItemSelected(int position, @Nullable String itemString) {
    }

    /**
     * Row shown after setAdapter; subclasses override it to start elsewhere.
     */
    protected int getDefaultItemPosition() {
        return 0;
    }

    /** Selects the row, tells {@link #onItemSelected(int, String)} and describes it for TalkBack. */
    public void selectPosition(int position, @Nullable String itemString) {
        setSelectedItemPosition(position);
        onItemSelected(position, itemString);
        setSelectedItemContentDescription(itemString);
    }

    protected void setSelectedItemContentDescription(@Nullable String itemString) {
        setContentDescription(itemString);
    }

    /** Shows the adapter's rows and moves to the default row. */
    public void setAdapter(WheelPickerAdapter<String> adapter) {
        pickerAdapter = adapter;
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            rows.add(adapter.getItemText(i));
        }
        // NumberPicker needs at least one row, so an empty adapter shows one blank row, which
        // getItemText also reads as empty.
        if (rows.isEmpty()) {
            rows.add("");
        }
        // Displayed values are cleared before the range changes, so the wheel never indexes the
        // old texts against the new range; growing from 3 rows to 5 would otherwise briefly pair
        // max 4 with a 3-entry array.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(rows.size() - 1);
        setDisplayedValues(rows.toArray(new String[0]));
        // Set in code, so the default row is not reported to onItemSelected.
        setSelectedItemPosition(getDefaultItemPosition());
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int position) {
        selectedItemPosition = position;
        // A position out of range leaves the wheel where it was but is still recorded, so
        // getSelectedItemPosition and getCurrentItemPosition can then differ.
        if (position >= getMinValue() && position <= getMaxValue()) {
            setValue(position);
        }
    }

    public int getCurrentItemPosition() {
        return getValue();
    }

    @Nullable
    public String getCurrentTimeText() {
        // The text of the row the wheel shows, from the adapter; empty when the adapter has no
        // rows.
        return pickerAdapter.getItemText(getValue());
    }
}
