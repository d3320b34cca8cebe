/*
 * Keeps its own copy of the rows: setItems replaces the whole content, so later changes to the
 * caller's list do not reach the wheel, and a null list clears the rows.
 */
package via.rider.components.timepicker;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a {@link WheelPicker}, in the order the wheel shows them.
 */
public class WheelPickerAdapter<T> {

    private final List<T> items = new ArrayList<>();

    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Unlike getItemText, throws IndexOutOfBoundsException for a position out of range.
     */
    public T getItem(int position) {
        return items.get(position);
    }

    /** The row's text; an empty text for a position out of range. */
    public String getItemText(int position) {
        // String.valueOf turns a null item into the text "null"; only positions outside the list
        // read as empty.
        return position >= 0 && position < items.size() ? String.valueOf(items.get(position)) : "";
    }
}
