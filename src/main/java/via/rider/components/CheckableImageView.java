/*
 * Keeps a boolean checked state and shows it to the drawable through Android's state_checked, so a
 * state-list drawable can swap images. setChecked and toggle both end in refreshDrawableState,
 * which rebuilds the state array through onCreateDrawableState, and then tell the optional
 * listener.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view with a checked state, shown through its drawable's state_checked.
 */
public class CheckableImageView extends AppCompatImageView implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked;
    private OnCheckListener onCheckListener;

    /** Told of each change of the checked state. */
    public interface OnCheckListener {
        void onCheckChanged(boolean isChecked);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that merging state_checked into the array has room.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value again neither refreshes the drawable nor notifies the listener.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            if (onCheckListener != null) {
                onCheckListener.onCheckChanged(checked);
            }
        }
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
