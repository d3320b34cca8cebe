/*
 * Holds direct references to the title, description and check box of one row so callers don't have
 * to look them up again. inflate creates the row's views and hands the root to bind, which finds
 * the three children once and wraps them with the root. Nothing here observes data or refreshes
 * views, so callers set the texts and the check state themselves.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import maacom.saptco.R;

/**
 * Plain view binding of one consent kind's row (layout data_tracking_item): its title, description and switch.
 */
public final class DataTrackingItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView description;
    @NonNull
    public final CheckBox checkBox;

    private DataTrackingItemBinding(@NonNull LinearLayout rootView, @NonNull TextView title,
            @NonNull TextView description, @NonNull CheckBox checkBox) {
        this.rootView = rootView;
        this.title = title;
        this.description = description;
        this.checkBox = checkBox;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DataTrackingItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false returns the new row itself rather than the parent,
        // and bind needs the row as its root. Attaching is then done by hand below.
        View root = inflater.inflate(R.layout.data_tracking_item, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DataTrackingItemBinding bind(@NonNull View rootView) {
        TextView title = rootView.findViewById(R.id.title);
        TextView description = rootView.findViewById(R.id.description);
        CheckBox checkBox = rootView.findViewById(R.id.checkBox);
        // All three views are required, so a layout lacking one fails here rather than later
        // through a null field. The root must also be a LinearLayout, or the cast below throws.
        if (title == null || description == null || checkBox == null) {
            throw new NullPointerException("Missing required view in data_tracking_item");
        }
        return new DataTrackingItemBinding((LinearLayout) rootView, title, description, checkBox);
    }
}
